package eu.masconsult.android_ntlm;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

public class NTLMSchemeFactory implements AuthSchemeFactory {

    /**
     * Creates a new <code>NTLMScheme</code> object using the
     * <code>JCIFSEngine</code> for NTLM message processing.
     */
    public AuthScheme newInstance(final HttpParams params) {
        // Each call creates a fresh scheme, since NTLM keeps handshake state for each
        // authentication exchange.
        return new NTLMScheme(new JCIFSEngine());
    }

}
