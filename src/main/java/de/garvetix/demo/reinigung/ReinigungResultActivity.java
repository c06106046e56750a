/*
 * Lists every locally stored complaint whose synced flag is "0" and lets the user delete one or
 * start the upload. Each time the database opens, the list is queried again. The activity finishes
 * when the list is empty; otherwise it draws one bordered card per result, followed by a send
 * button. The delete button on each card carries its result as a view tag, and a confirmed delete
 * removes the result's tasks and then the result before rerunning onDatabaseOpen. Sending is
 * refused for the guest user; otherwise SyncActivity is started with its upload action and this
 * activity finishes.
 */
package de.garvetix.demo.reinigung;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.garvetix.demo.reinigung.Model.ReinigungResult;
import de.garvetix.demo.reinigung.Model.ReinigungResultTask;
import de.garvetix.localdatabase.Activity.BaseDatabaseActivity;
import de.garvetix.localdatabase.LocalDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class ReinigungResultActivity extends BaseDatabaseActivity {

    /**
     * The unsynced results, reloaded on every onDatabaseOpen, including after a delete.
     */
    private List<ReinigungResult> reinigungResults;

    /**
     * Created once in onCreate; the upload action extra is added when the user sends.
     */
    Intent syncUploadIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result_reinigung);
        this.syncUploadIntent = new Intent(this, SyncActivity.class);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDatabaseOpen() {
        LocalDatabase database = getLocalDatabase();
        String where = "synced";
        String[] params = new String[]{"0"};
        // The query passes the column "synced" with the value "0".
        reinigungResults = database.findList(ReinigungResult.class, new String[] {where}, params);
        // Finishing also happens when the last result has just been deleted, because the delete
        // handler calls this method again.
        if(reinigungResults.size() == 0){
            finish();
        } else {
            showResultView();
        }
    }

    @Override
    public void onDatabaseClose() {

    }

    /**
     * Clears the container first, so a rerun after a delete shows only the results that remain.
     */
    private void showResultView(){
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout parentLinearLayout = findViewById(R.id.parentBoxResult);
        parentLinearLayout.removeAllViews();
        for(ReinigungResult reinigungResult: this.reinigungResults){
            // outerParameters is one object given to both the card and its inner layout, so the
            // margins set on it afterwards apply to both.
            LinearLayout.LayoutParams outerParameters = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // insideParameters is shared by all text views of the card, and each helper's
            // setMargins overwrites it. The last call, in getHeadlineTextView, leaves top 10 and
            // bottom 0 for all of them.
            LinearLayout.LayoutParams insideParameters = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams btnRemoveParameters = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(outerParameters);

            linearLayout.setBackground(getDrawable(R.drawable.border_set));
            LinearLayout innerLinearLayout = new LinearLayout(this);
            outerParameters.setMargins(0, 10, 10, 10);
            innerLinearLayout.setLayoutParams(outerParameters);
            innerLinearLayout.setOrientation(LinearLayout.VERTICAL);


            RelativeLayout innerRelativeLayout = new RelativeLayout(this);
            btnRemoveParameters.setMargins(10, 10, 10, 10);
            innerRelativeLayout.setLayoutParams(btnRemoveParameters);

            // Capture times are formatted in UTC, not in the device's time zone.
            TimeZone tz = TimeZone.getTimeZone("UTC");
            DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            df.setTimeZone(tz);
            TextView categoryTV = getResultTextView(reinigungResult.getKategorie(), insideParameters);
            TextView placeTV = getResultTextView(reinigungResult.getBereich() + " / " + reinigungResult.getLokalitaet(), insideParameters);
            TextView remarkTV = getRemarkTextView(reinigungResult, insideParameters);
            TextView capturedTV = getResultTextView("am " + df.format(reinigungResult.getErfasst_datetime()) + " von " + reinigungResult.getErfasser(), insideParameters);
            capturedTV.setGravity(Gravity.RIGHT);

            ImageButton imageBtn = getRemoveButton(reinigungResult);
            innerRelativeLayout.addView(getHeadlineTextView(insideParameters));
            innerRelativeLayout.addView(imageBtn);

            innerLinearLayout.addView(innerRelativeLayout);
            innerLinearLayout.addView(placeTV);
            innerLinearLayout.addView(categoryTV);
            // A null or empty remark gives an empty TextView, which is left out of the card.
            if(remarkTV.getText().length() > 0){
                innerLinearLayout.addView(remarkTV);
            }
            innerLinearLayout.addView(capturedTV);

            linearLayout.addView(innerLinearLayout);
            parentLinearLayout.addView(linearLayout);
        }

        // One send button follows all cards and uploads every listed result together.
        Button sendResultBtn = new Button(this);
        sendResultBtn.setBackground(getDrawable(R.drawable.border_set));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.setMargins(0, 10, 0, 25);
        sendResultBtn.setLayoutParams(layoutParams);
        sendResultBtn.setText("Senden");
        sendResultBtn.setTextColor(Color.BLACK);
        sendResultBtn.setTextSize(18);
        sendResultBtn.setTypeface(Typeface.DEFAULT_BOLD);
        sendResultBtn.setVisibility(View.VISIBLE);
        sendResultBtn.setPadding(10,10,10,10);
        sendResultBtn.setOnClickListener(new BtnSendResultsClickListener());
        parentLinearLayout.addView(sendResultBtn);
    }

    @NonNull
    private ImageButton getRemoveButton(ReinigungResult reinigungResult) {
        ImageButton imageBtn = new ImageButton(this);
        imageBtn.setTag(reinigungResult);
        int buttonSize;
        if(getResources().getBoolean(R.bool.isTablet)){
            buttonSize = 35;
        }else {
            buttonSize = 75;
        }
        RelativeLayout.LayoutParams btnRemoveParameters = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        btnRemoveParameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        imageBtn.setScaleType(ImageView.ScaleType.CENTER);
        imageBtn.setLayoutParams(btnRemoveParameters);
        imageBtn.setBackground(getDrawable(R.drawable.ic_delete));

        imageBtn.setOnClickListener(new BtnRemoveResultsClickListener());
        return imageBtn;
    }

    @NonNull
    private TextView getResultTextView(String text, LinearLayout.LayoutParams insideParameters) {
        TextView resultTV = new TextView(this);
        resultTV.setText(text);
        insideParameters.setMarginStart(10);
        insideParameters.setMargins(0, 10, 0, 10);
        resultTV.setLayoutParams(insideParameters);
        return resultTV;
    }

    @NonNull
    private TextView getHeadlineTextView(LinearLayout.LayoutParams insideParameters) {
        TextView headlineTV = new TextView(this);
        headlineTV.setText("Beanstandung");
        insideParameters.setMarginStart(10);
        insideParameters.setMargins(0, 10, 0, 0);
        headlineTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT));
        headlineTV.setTextColor(Color.BLACK);
        headlineTV.setTextSize(18);
        headlineTV.setTypeface(Typeface.DEFAULT_BOLD);
        return headlineTV;
    }

    @NonNull
    private TextView getHeadlineTextView(LinearLayout.LayoutParams insideParameters, String value) {
        TextView headlineTV = new TextView(this);
        headlineTV.setText(value);
        insideParameters.setMarginStart(10);
        insideParameters.setMargins(0, 10, 0, 0);
        headlineTV.setLayoutParams(insideParameters);
        headlineTV.setTextColor(Color.BLACK);
        headlineTV.setTextSize(18);
        headlineTV.setTypeface(Typeface.DEFAULT_BOLD);
        return headlineTV;
    }

    @NonNull
    private TextView getRemarkTextView(ReinigungResult reinigungResult, LinearLayout.LayoutParams insideParameters) {
        TextView remarkTV = new TextView(this);
        remarkTV.setText(reinigungResult.getFreitext());
        insideParameters.setMarginStart(10);
        insideParameters.setMargins(0, 10, 0, 10);
        remarkTV.setLayoutParams(insideParameters);
        return remarkTV;
    }

    /**
     * Refuses the upload for the guest user and otherwise hands it off to SyncActivity.
     */
    private class BtnSendResultsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if("Gast".equals(getCurrentUser())){
                // alertDialog
                AlertDialog.Builder builder = new AlertDialog.Builder(ReinigungResultActivity.this);
                builder.setMessage("Bitte loggen Sie sich ein!")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }else{
                // upload action of SyncActivity
                syncUploadIntent.putExtra("action", SyncActivity.ACTION_UPLOAD);
                ReinigungResultActivity.this.startActivity(syncUploadIntent);
                ReinigungResultActivity.this.finish();
            }

        }
    }

    /**
     * Confirms, then deletes the tapped result together with its tasks.
     */
    private class BtnRemoveResultsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // alertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(ReinigungResultActivity.this);
            builder.setMessage("Möchten Sie ihre Beanstandung löschen")
                    .setCancelable(false)
                    .setPositiveButton("JA", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // view is the tapped delete button; getRemoveButton stored the result
                            // in its tag.
                            ReinigungResult reinigungResult = (ReinigungResult) view.getTag();
                            LocalDatabase database = ReinigungResultActivity.this.getLocalDatabase();
                            // The tasks are deleted before the result they reference.
                            for (ReinigungResultTask task: reinigungResult.getTaskResults()){
                                database.delete(task);
                            }
                            database.delete(reinigungResult);
                            // Reruns the query, which redraws the remaining cards or finishes when
                            // none are left.
                            ReinigungResultActivity.this.onDatabaseOpen();

                        }
                    })
                    .setNegativeButton("NEIN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Same lookup as in ReinigungActivity2, which records "Gast" as the author for the anonymous
     * account; the send button compares against that value.
     */
    public String getCurrentUser(){
        if(this.getBaseContext() != null){
            SharedPreferences sharedPreferences = this.getBaseContext().getSharedPreferences("reinigung_settings", MODE_PRIVATE);
            String username = sharedPreferences.getString("api_username", "");
            if(username.equals("reinigung-anonym")){
                return "Gast";
            }else{
                return username;
            }

        }
        return null;
    }
}
