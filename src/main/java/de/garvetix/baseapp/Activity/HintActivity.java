/*
 * Shows the static hint layout and, when the starting intent carries a "partnerLogoId" extra,
 * loads that drawable into the partner logo view and makes it visible before setting the subtitle.
 */
package de.garvetix.baseapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import de.garvetix.baseapp.R;

public class HintActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hint);

        Intent intent = getIntent();

        // Without the extra the logo view stays as the layout defines it.
        if (intent.hasExtra("partnerLogoId")) {
            int partnerLogoId = intent.getIntExtra("partnerLogoId", 0);

            ImageView imageViewLogoPartner = findViewById(R.id.imageViewLogoPartner);
            imageViewLogoPartner.setImageDrawable(getResources().getDrawable(partnerLogoId));
            imageViewLogoPartner.setVisibility(View.VISIBLE);
        }

        setSubtitle("Hinweis");
    }
}
