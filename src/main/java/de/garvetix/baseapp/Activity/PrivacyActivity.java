/*
 * Shows a short German notice whose bold link leads to the full privacy statement, rendered from
 * HTML in the layout's text view; an optional "partnerLogoId" extra adds a partner logo, as on the
 * other info screens.
 */
package de.garvetix.baseapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.garvetix.baseapp.R;

public class PrivacyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        TextView textViewPrivacyText = findViewById(R.id.textViewPrivacyPart1);
        // Here the href is quoted and the link sits inside a bold tag, so fromHtml yields a bold
        // link span; the br tags supply the line breaks.
        textViewPrivacyText.setText(Html.fromHtml("In unserer " +
                "<b><a href=\"https://www.musterfirma.example/qualitaetssicherungssoftware-eigenkontrolle/reinigungskontrolle-software-musterfirma/datenschutzerklaerung-demo-reinigungskontrolle-app-google-play-store/\">Datenschutzerklärung</a></b>" +
                " unterrichten wir Sie über Art, Umfang und Zweck der Erhebung und Verwendung personenbezogener Daten bei der Nutzung unserer Demo-Reinigungskontrolle-App. " +
                "<br><br>Mit freundlichen Grüßen <br><br>Ihr Musterfirma Team"));
        // Makes the link span respond to taps.
        textViewPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());

        Intent intent = getIntent();

        // The logo view is only touched when the extra exists.
        if (intent.hasExtra("partnerLogoId")) {
            int partnerLogoId = intent.getIntExtra("partnerLogoId", 0);

            ImageView imageViewLogoPartner = findViewById(R.id.imageViewLogoPartner);
            imageViewLogoPartner.setImageDrawable(getResources().getDrawable(partnerLogoId));
            imageViewLogoPartner.setVisibility(View.VISIBLE);
        }

        setSubtitle("Hinweis");
    }
}
