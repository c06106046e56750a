/*
 * Builds a cleaning-complaint form for the location passed in the starting intent. When the local
 * database opens, it loads every question and category and fills four sections: category radio
 * buttons, question checkboxes, a remark field and a photo button, plus a send button. Checkbox
 * changes flip entries in a task list kept parallel to the questions, and the selected radio
 * button's text becomes the category. The camera writes into a temp file exposed through a
 * FileProvider, and the returned photo is previewed and its path stored on the result. Sending
 * requires a category; it fills and saves one ReinigungResult, then saves one task per question
 * linked to it.
 */
package de.garvetix.demo.reinigung;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.garvetix.demo.reinigung.Model.Category;
import de.garvetix.demo.reinigung.Model.Department;
import de.garvetix.demo.reinigung.Model.Fragen;
import de.garvetix.demo.reinigung.Model.Location;
import de.garvetix.demo.reinigung.Model.ReinigungResult;
import de.garvetix.demo.reinigung.Model.ReinigungResultTask;
import de.garvetix.localdatabase.Activity.BaseDatabaseActivity;
import de.garvetix.localdatabase.LocalDatabase;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReinigungActivity2 extends BaseDatabaseActivity {

    /**
     * Request code that onActivityResult checks to recognise the camera's reply.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private List<Category> categories;
    private Location location;
    /**
     * Absolute path of the last temp image; createImageFile sets it before the camera starts and
     * onActivityResult reads it when the camera returns.
     */
    String mCurrentPhotoPath;
    /**
     * Text of the selected radio button; while it is null, the send button only shows a warning
     * and saves nothing.
     */
    private String category = null;
    private List<Fragen> questions;
    /**
     * One task per question, in question order; it is matched to its checkbox by name and replaced
     * by handleQuestions on every rebuild.
     */
    private List<ReinigungResultTask> results = new ArrayList<>();
    /**
     * Single result object for this screen; the photo path is set on it before sending, and the
     * send click fills in the remaining fields.
     */
    private ReinigungResult reinigungResult = new ReinigungResult();
    /**
     * Set by any activity result, so a later onDatabaseOpen does not rebuild the form and wipe
     * checkbox states, the task list, the remark and the photo preview.
     */
    boolean lockLayout = false;

    @Override
    public void onStart() {
        super.onStart();
        // The extra is cast without a null check, and setTitle dereferences it, so starting this
        // activity without a "location" extra fails here; onDatabaseOpen relies on this field
        // being filled.
        location = (Location) getIntent().getSerializableExtra("location");
        setTitle(location.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reinigung);
    }

    @Override
    public void onDatabaseOpen() {
        LocalDatabase database = getLocalDatabase();
        database.wakeup(this.location);
        // Both lists are loaded without any filter; each question becomes one checkbox and each
        // category becomes one radio button.
        questions = database.findList(Fragen.class);
        categories = database.findList(Category.class);
        if(!lockLayout){
            handleLayout();
        }
    }

    @Override
    public void onDatabaseClose() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Each section helper clears its container first, so calling this again replaces the form
     * instead of appending a second copy.
     */
    private void handleLayout() {
        LayoutInflater inflater = LayoutInflater.from(this);
        handleCategory(inflater);
        handleQuestions(inflater);
        setRemark(inflater);
        setUploadImg(inflater);
        setSendBtn();
    }

    /**
     * Creates one checkbox and one task per question, with every task starting as false; for
     * example, 3 questions give 3 checkboxes and a results list of size 3.
     */
    private void handleQuestions(LayoutInflater inflater) {
        LinearLayout linearLayout = findViewById(R.id.layoutTasksQuestions);
        linearLayout.removeAllViews();
        View boxView = inflater.inflate(R.layout.reinigung_box_questions, linearLayout, false);
        LinearLayout boxLayout = boxView.findViewById(R.id.checkboxGroup);
        // A fresh list keeps the tasks in step with the checkboxes just created; the old list's
        // states are discarded.
        results = new ArrayList<>();
        for(Fragen fragen: this.questions) {
            CheckBox cBox = new CheckBox(this);
            cBox.setText(fragen.getName());
            // The listener finds its task by the checkbox text, not by position.
            cBox.setOnCheckedChangeListener(getListener());
            boxLayout.addView(cBox);
            ReinigungResultTask task = new ReinigungResultTask();
            task.setName(fragen.getName());
            task.setResult(false);
            task.setSort(fragen.getSort());
            results.add(task);
        }
        linearLayout.addView(boxView);
    }


    /**
     * The send button's click handler builds the complaint from the form's current state and
     * stores it.
     */
    private void setSendBtn() {
        Button btnSend = findViewById(R.id.fab);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a category nothing is saved and the user gets an alert instead.
                if(category != null){
                    String remark = ((EditText) findViewById(R.id.editTextRemark)).getText().toString();
                    Bitmap img = null;
                    ImageView imageView = findViewById(R.id.imageTaken);
                    if(imageView != null && imageView.getDrawable() != null){
                        img = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    }

                    ReinigungActivity2.this.reinigungResult.setFreitext(remark);
                    ReinigungActivity2.this.reinigungResult.setBereich(getBereich());
                    ReinigungActivity2.this.reinigungResult.setErfasser(getCurrentUser());
                    ReinigungActivity2.this.reinigungResult.setErfasst_datetime(new Date());
                    ReinigungActivity2.this.reinigungResult.setKategorie(ReinigungActivity2.this.category);
                    ReinigungActivity2.this.reinigungResult.setLocation(ReinigungActivity2.this.location);
                    // A missing location gives an empty place name rather than a null.
                    ReinigungActivity2.this.reinigungResult.setLokalitaet(location != null ? location.getName(): "");
                    // The start date is the current clock time one calendar day back (see
                    // yesterday).
                    ReinigungActivity2.this.reinigungResult.setDateStart(yesterday());
                    ReinigungActivity2.this.reinigungResult.setDateFill(new Date());
                    // The overall result is set to true regardless of which checkboxes are ticked.
                    ReinigungActivity2.this.reinigungResult.setResult(true);
                    ReinigungActivity2.this.reinigungResult.setContent_type("image/jpeg");
                    // The result is saved before the tasks so each task can reference it when it
                    // is saved.
                    ReinigungActivity2.this.getLocalDatabase().save(ReinigungActivity2.this.reinigungResult);
                    // Every task is stored, ticked or not; its boolean records the checkbox state.
                    for (ReinigungResultTask task: ReinigungActivity2.this.results){
                        task.setReinigungResult(ReinigungActivity2.this.reinigungResult);
                        ReinigungActivity2.this.getLocalDatabase().save(task);
                    }
                    // alertDialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReinigungActivity2.this);
                    // The dialog cannot be cancelled, and its only button finishes the activity.
                    builder.setMessage("Ihre Beanstandung wurde erfolgreich angelegt")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ReinigungActivity2.this.finish();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                }else{
                    ReinigungActivity2.this.showAllertMessage("Bitte wählen Sie eine Abweichung!");
                }
            }

            // Returns the department name of the location, or an empty string when the location or
            // its department is missing.
            private String getBereich() {
                if(ReinigungActivity2.this.location != null) {
                    Department department = ReinigungActivity2.this.location.getDepartment();
                    if(department != null){
                        return department.getName();
                    }
                }
                return "";
            }

        });
    }

    /**
     * Shows a non-cancellable message whose OK button only dismisses it.
     */
    private void showAllertMessage(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @NonNull
    private CompoundButton.OnCheckedChangeListener getListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox source = (CheckBox) buttonView;
                String value = source.getText().toString();
                for (ReinigungResultTask result:results){
                    if(result.getName().equals(value)){
                        result.setResult(!result.getResult());
                    }
                }
            }
        };
    }


    /**
     * Only the remark section is inflated here; the send click reads its text by id.
     */
    private void setRemark(LayoutInflater inflater) {
        LinearLayout linearLayout = findViewById(R.id.layoutTasksRemark);
        linearLayout.removeAllViews();
        View boxView = inflater.inflate(R.layout.reinigung_box_remark, linearLayout, false);
        linearLayout.addView(boxView);
    }

    /**
     * Inflates the photo section and starts the camera when its button is clicked.
     */
    private void setUploadImg(LayoutInflater inflater) {
        LinearLayout linearLayout = findViewById(R.id.layoutTasksUploadImg);
        linearLayout.removeAllViews();
        View boxView = inflater.inflate(R.layout.reinigung_box_uploadimg, linearLayout, false);
        Button btnUploadImg = boxView.findViewById(R.id.uploadBtn);
        linearLayout.addView(boxView);
        btnUploadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });
    }

    /**
     * Inside the loop, "category" is the loop variable, which shadows the field of the same name.
     */
    private void handleCategory(LayoutInflater inflater) {
        LinearLayout linearLayout = findViewById(R.id.layoutTasksCategory);
        linearLayout.removeAllViews();
        View boxView = inflater.inflate(R.layout.reinigung_box_category, linearLayout, false);
        linearLayout.addView(boxView);
        RadioGroup radioGroup = boxView.findViewById(R.id.radioGroupCategory);
        for(Category category: categories){
           RadioButton radioBtn = new RadioButton(this);
           radioBtn.setText(category.getName());
           radioGroup.addView(radioBtn);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton selectedRadioButton = findViewById(checkedId);
                // The field holds the selected button's label, which is also the category's name.
                ReinigungActivity2.this.category = selectedRadioButton.getText().toString();
            }
        });
    }

    /**
     * Does nothing when no app can handle the capture intent; if the file cannot be created, it
     * shows an alert instead of launching the camera.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                showAllertMessage("Die Aufnahme konnte nicht gespeichert werden.");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match the FileProvider authority declared for the app,
                // or getUriForFile throws.
                Uri imageUri = FileProvider.getUriForFile(this,
                        "de.garvetix.demo.reinigung",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                takePictureIntent.putExtra("sa", "lkkkk");
                // The camera writes the photo to the EXTRA_OUTPUT URI, so onActivityResult reads
                // the file rather than the returned intent.
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * The name prefix holds the current time to the second; createTempFile adds a generated part,
     * so two shots in the same second still get distinct files in the app's external pictures
     * directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Kept for onActivityResult, which has no other way to find the file.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set for every result, including cancelled captures and other request codes.
        lockLayout = true;
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            File imgFile = new  File(mCurrentPhotoPath);
            // A cancelled capture can leave the temp file empty or missing; only an existing file
            // is decoded and shown.
            if(imgFile.exists()){

                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                ImageView myImage = findViewById(R.id.imageTaken);
                myImage.setImageBitmap(myBitmap);
                myImage.setVisibility(View.VISIBLE);
                // Only set here and cleared by removeImg, so the result holds a path only while a
                // preview is shown.
                ReinigungActivity2.this.reinigungResult.setBild(mCurrentPhotoPath);

                // Tapping the preview asks whether to remove the photo.
                myImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeImg(ReinigungActivity2.this, myImage);
                    }
                });
            }

        }
    }

    /**
     * The preview is cleared and hidden and the photo is taken off the result; the file itself
     * stays.
     */
    public void removeImg(Context context, final ImageView imageView){
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Aufnahme entfernen");
        alertDialog.setMessage("Möchten Sie Ihre Aufnahme entfernen");
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ja", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
               imageView.setImageBitmap(null);
               imageView.setVisibility(View.GONE);
               reinigungResult.setBild(null);
           }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Nein", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    /**
     * Returns the current time moved back one calendar day, keeping the clock time.
     */
    private Date yesterday() {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    /**
     * Reads api_username from the "reinigung_settings" preferences; the anonymous account maps to
     * "Gast", a missing key gives "", and null is returned only without a base context.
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
