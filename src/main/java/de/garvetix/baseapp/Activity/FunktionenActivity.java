/*
 * Displays a fixed German text about the demo app's functions: the layout's text view receives an
 * HTML string that Html.fromHtml parses into styled text with tappable links. If the starting
 * intent carries a "partnerLogoId" extra, that drawable resource is loaded into the partner logo
 * view and made visible; otherwise the view keeps its layout state. Finally the toolbar subtitle
 * is set through BaseActivity's setSubtitle.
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

/**
 * Screen opened from the main drawer's functions item; all of its work happens once in onCreate.
 */
public class FunktionenActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The platform requires super.onCreate to run before the activity builds its views.
        super.onCreate(savedInstanceState);

        // The layout must be set first, otherwise findViewById below finds no view and returns
        // null.
        setContentView(R.layout.activity_functionen);

        TextView textViewFunctionText = findViewById(R.id.textViewFunctionPart1);

        // Html.fromHtml turns the anchor tags into link spans and each br tag into a line break;
        // the plain newline inside the text is treated as ordinary whitespace, so only br tags
        // start a new line.
        textViewFunctionText.setText(Html.fromHtml(
                "Diese Demo-Reinigungskontrolle-App gibt Ihnen einen ersten Überblick über Basis-Funktionen, die sich individuell anpassen und erweitern lassen. " +
                        "Zum Hochladen der eingegebenen Daten zum Server und für die Nutzung des Demo-Backends auf " +
                        "<a href=https://demo.musterfirma.example>https://demo.musterfirma.example</a>" +
                        " sind Zugangsdaten erforderlich, die Sie von uns erhalten. " +
                        "Kontaktmöglichkeiten finden Sie auf unserer Website\n" +
                        "<a href=https://www.musterfirma.example>www.musterfirma.example</a>" +
                        " oder rufen Sie uns einfach an unter Telefon 01234-5678900." +
                        "<br><br>" +

                        "Mit der Original-Reinigungskontrolle-App überprüfen Sie, ob der beauftragte Reinigungsdienstleister die Vorgaben Ihres Reinigungs- und Desinfektionsplans erfüllt oder ob es Abweichungen gibt. " +
                        "Beanstandungen dokumentieren Sie sofort an Ort und Stelle via Bildaufnahmen, Texteingaben und Checklisten." +
                        "<br><br>" +

                        "Die in der App zwischengespeicherten Daten lassen sich mit dem Server synchronisieren, sobald sich der Nutzer im WLAN-Bereich befindet. " +
                        "Nach der Synchronisation stehen die Informationen sofort via Datenbank-Server im Backend zur Verfügung." +
                        "<br><br>" +

                        "In dieser Demo-Version definieren Sie Ihre Kontrollbereiche völlig frei. Das sind beispielsweise übergeordnete Bereiche wie Gebäude, Etage, Abteilung und untergeordnete Lokalitäten wie Kantine, Aufwachraum, Labor, Heizungsraum, Wäscherei." +
                        "<br><br>" +

                        "Dies geschieht mit einem gängigen Web-Browser auf unserer Demo-Plattform " +
                        "<a href=https://demo.musterfirma.example>https://demo.musterfirma.example</a>." +
                        "<br><br>" +

                        "Weitere Workflows wie das Anlegen von möglichen Verunreinigungen und Abweichungen und das Erstellen von Fragen als Checklisten, " +
                        "einen automatisierten E-Mail-Versand an zuständige Stellen und einen dokumentierten Prozess zur Beauftragung und Überprüfung von Nachreinigungen setzen wir individuell nach Kundenwunsch um. " +
                        "Dabei wird die gesamte Kommunikation strukturiert erfasst und archiviert. Die jederzeit erweiterbare Musterfirma Hygiene- und Reinigungskontrolle-App konfigurieren wir passgenau nach Ihren Anforderungen." +
                        "<br><br>" +

                        "Mehr Informationen finden Sie auf unserer Webseite" +
                        " <a href=https://www.musterfirma.example/qualitaetssicherungssoftware-eigenkontrolle/reinigungskontrolle-software-musterfirma/>Reinigungskontrolle</a>" +
                        "<br><br>" +

                        "Mit freundlichen Grüßen" +
                        "<br><br>" +
                        "Ihr Musterfirma Team" +
                        "<br><br>" +
                        "<br><br>"
        ));
        // Without this movement method the link spans are drawn, but tapping them does nothing.
        textViewFunctionText.setMovementMethod(LinkMovementMethod.getInstance());

        Intent intent = getIntent();

        // The logo step runs only when the caller supplied the extra; its value is expected to be
        // a drawable resource id.
        if (intent.hasExtra("partnerLogoId")) {
            int partnerLogoId = intent.getIntExtra("partnerLogoId", 0);

            ImageView imageViewLogoPartner = findViewById(R.id.imageViewLogoPartner);
            imageViewLogoPartner.setImageDrawable(getResources().getDrawable(partnerLogoId));
            // Visibility is switched on only here, after the image has been set.
            imageViewLogoPartner.setVisibility(View.VISIBLE);
        }

        // Uses the same subtitle text as the hint and privacy screens.
        setSubtitle("Hinweis");
    }
}
