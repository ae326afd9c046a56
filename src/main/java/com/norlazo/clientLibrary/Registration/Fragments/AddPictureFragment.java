/*
 * Lets the user set, replace or clear a profile picture during signup. Tapping the image opens an
 * options dialog whose buttons launch the custom camera activity, the gallery picker or removal.
 * Gallery picks come back under the gallery request code and are handed to GlobalFunctionManager
 * for cropping. Results under the crop request code are turned into a bitmap, then a file, and
 * shown with Glide. Picture state lives in the static fields HAVE_PICTURE and
 * tempProfileImageFile, which are shared by every instance and readable from other classes.
 * Requests are started on the host activity, so results reach onActivityResult only where that
 * activity passes them on.
 */
package com.norlazo.clientLibrary.Registration.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.CustomedDialog.CustomDialog;
import com.norlazo.clientLibrary.CustomedViews.CustomCameraActivity;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.R;
import com.norlazo.clientLibrary.Registration.Activities.ConnectToAccount;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;

public class AddPictureFragment extends Fragment
{

    /**
     * Tapping this view opens the options dialog, and it is the target of every Glide load and
     * reset in this class.
     */
    ImageView profileImage;
    public static String TAG = "addPictureFragment";
    /**
     * Set true when a URL is loaded or a cropped file is produced, and false on removal.
     * displayOptionsDialog reads it to decide whether to offer the remove button.
     */
    public static boolean HAVE_PICTURE = false;

    /**
     * Rebuilt on each displayOptionsDialog call. removeImage and the button handlers call hide on
     * it, so the dialog must have been shown once before they run.
     */
    CustomDialog profileOptionDialog;

    /**
     * Holds the file made from the last cropped image, or null when the conversion returned none.
     */
    public static File tempProfileImageFile;

    public AddPictureFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_picture, container, false);
        // Views are bound first so that updateImage has a target for Glide.
        initViews(view);

        if (getArguments() != null)
        {
            // The "imageUrl" argument is optional. Its null default makes updateImage do nothing.
            String imageUrl = getArguments().getString("imageUrl", null);
            updateImage(imageUrl);
        }

        return view;
    }

    private void initViews(View view)
    {
        profileImage = view.findViewById(R.id.profile_image_view);
        setListeners();
    }

    public void updateImage(String imageUrl)
    {
        // HAVE_PICTURE becomes true before the load finishes, so it stays true even if the load
        // fails and the default drawable is shown as the error image.
        if (getContext() != null && imageUrl != null)
        {
            HAVE_PICTURE = true;
            Glide.with(getContext()).load(imageUrl).apply(RequestOptions.errorOf(R.drawable.default_profile_image)).into(profileImage);
        }
    }

    private void setListeners()
    {
        profileImage.setOnClickListener(profileImageClickListener);
    }


    View.OnClickListener profileImageClickListener = (view) ->
    {
        Answers.getInstance().logCustom(new CustomEvent("select profile image - signup"));
        // The dialog is built fresh here, so its buttons match the current HAVE_PICTURE.
        displayOptionsDialog();
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // After a detach there is no activity to start the camera from, so the result is dropped.
        if (getActivity() == null)
            return;

        // Only the camera request code is handled, and only the first grant result is checked.
        if (requestCode == Constatns.CAMERA_PREMETION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Checks that some app can handle an image-capture intent, but the custom camera
            // activity is what gets launched.
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null)
            {
                Intent customCameraIntent = new Intent(getContext(), CustomCameraActivity.class);
                // Uses the crop request code, so the camera's result is processed by the crop
                // branch of onActivityResult.
                getActivity().startActivityForResult(customCameraIntent, Constatns.CROP_IMAGE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "ProfileImageFileProviderC: " + requestCode + "__" + resultCode);

        // A result with no intent, such as some cancellations, is ignored for every request code.
        if (data != null)
        {
            if (requestCode == Constatns.GALLERY_CHOOSE)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    if (data.getData() != null)
                        GlobalFunctionManager.performCrop(getContext(), data.getData());
                }
            }
            else if (requestCode == Constatns.CROP_IMAGE && data.getExtras() != null)
            {
                if (resultCode == Activity.RESULT_OK && data.getExtras() != null)
                {
                    // Reads the crop result, including the image URI, from the returned intent.
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    if (getActivity() == null)
                        return;

                    Bitmap imageBitmap = null;

                    try
                    {
                        // If this throws, imageBitmap stays null and is still passed on below.
                        imageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), result.getUri());
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    // The callback replaces the static file. HAVE_PICTURE follows whether a file
                    // came back, and a null file leaves the previous image on screen.
                    GlobalFunctionManager.handleChosenPictureFile(getContext(), imageBitmap, (tempProfileImageFile) ->
                    {
                        AddPictureFragment.tempProfileImageFile = tempProfileImageFile;
                        HAVE_PICTURE = AddPictureFragment.tempProfileImageFile != null;
                        if (HAVE_PICTURE)
                            Glide.with(getContext()).load(tempProfileImageFile.getPath()).into(profileImage);
                    });

                }
            }
        }
    }

    View.OnClickListener removeProfileImageClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The picture no longer comes from the Facebook import, so ConnectToAccount's flag is
            // cleared.
            ConnectToAccount.imageFromFaceBook = false;

            if (getActivity() == null || getContext() == null)
                return;
            profileImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.default_profile_image));
            // Also hides the dialog and resets HAVE_PICTURE.
            removeImage();

            // Remove image url in global cust.
            Cust.getInstance().setPictureUrl(null);
            // Update profile other views.
            Intent intent = new Intent();
            // Receivers of PROFILE_CHANGE_ACTION can use the className extra to tell that this
            // fragment sent the change.
            intent.setAction(Constatns.PROFILE_CHANGE_ACTION);
            intent.putExtra("className", "AddPictureFragment");
            getActivity().sendBroadcast(intent);
        }
    };


    View.OnClickListener galleryImageSelectedClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            ConnectToAccount.imageFromFaceBook = false;
            // Hidden before the null check, so the dialog closes even when the fragment is
            // detached.
            profileOptionDialog.hide();
            if (getActivity() == null)
                return;
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            getActivity().startActivityForResult(galleryIntent, Constatns.GALLERY_CHOOSE);
            getActivity().overridePendingTransition(R.anim.no_change, R.anim.slide_up);
        }
    };

    View.OnClickListener takePictureSelectedClickListener = new View.OnClickListener()
    {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onClick(View view)
        {
            profileOptionDialog.hide();
            ConnectToAccount.imageFromFaceBook = false;
            if (getActivity() == null)
                return;
            // When this returns true the camera opens at once. Otherwise a later grant under the
            // same request code reaches onRequestPermissionsResult, which opens the same activity.
            if (GlobalFunctionManager.chackIfPremetionIsGranted(AddPictureFragment.this.getContext(), Manifest.permission.CAMERA, Constatns.CAMERA_PREMETION_REQUEST_CODE, GlobalFunctionManager.PremetionPopUpType.camera, true))
            {
                Intent customCameraIntent = new Intent(getContext(), CustomCameraActivity.class);
                getActivity().startActivityForResult(customCameraIntent, Constatns.CROP_IMAGE);
                getActivity().overridePendingTransition(R.anim.slide_up, R.anim.no_change);
            }
        }
    };

    public void displayOptionsDialog()
    {
        Log.d(TAG, "displayOptionsDialog: " + Cust.getInstance().toJson().toString());

        profileOptionDialog = new CustomDialog(getContext(), getContext().getResources().getString(R.string.profile_photo), getContext().getResources().getString(R.string.select_one_of_the_option));
        profileOptionDialog.addButton(CustomDialog.ButtonType.Normal, getContext().getResources().getString(R.string.take_new_photo), takePictureSelectedClickListener);
        profileOptionDialog.addButton(CustomDialog.ButtonType.Normal, getContext().getResources().getString(R.string.choose_existing), galleryImageSelectedClickListener);
        // The destructive remove option appears only when a picture is currently set.
        if (HAVE_PICTURE)
        {
            profileOptionDialog.addButton(CustomDialog.ButtonType.Destructive, getContext().getResources().getString(R.string.remove_photo), removeProfileImageClickListener);
        }
        profileOptionDialog.addButton(CustomDialog.ButtonType.Cancel, getContext().getResources().getString(R.string.cancel), (view) ->
        {
            profileOptionDialog.hide();
        });

        profileOptionDialog.showDialog(getContext());
    }

    /**
     * Resets the view and the flag but leaves tempProfileImageFile and the global picture URL
     * unchanged. The remove button's listener clears the URL itself.
     */
    @SuppressLint("StaticFieldLeak")
    public void removeImage()
    {
        profileOptionDialog.hide();
        HAVE_PICTURE = false;
        profileImage.setImageResource(R.drawable.default_profile_image);
    }
}
