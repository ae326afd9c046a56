/*
 * Shows the customer's profile picture and lets the user replace it from the gallery or camera, or
 * remove it, talking to one image endpoint by multipart POST and DELETE requests. A tap on the
 * image opens an options dialog. Gallery and camera intents are started from the host activity, so
 * their results reach onActivityResult here only if the host passes them on. A cropped image
 * becomes a local file kept in tempProfileImageFile, and uploadImage later sends it. State is
 * shared through the Cust singleton and through flags and tempCust on the host, which must be a
 * PersonalInformation that also implements ProfileImageInteractionListener.
 */
package com.norlazo.clientLibrary.PersonalInformation.Fragments;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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
import com.norlazo.clientLibrary.Managers.LocateGeneralInfo;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.Modules.RequestModules.Cust;
import com.norlazo.clientLibrary.PersonalInformation.Activities.PersonalInformation;
import com.norlazo.clientLibrary.PersonalInformation.MultipartUtility;
import com.norlazo.clientLibrary.R;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileImageFragment extends Fragment {

    /**
     * Both requests go to this endpoint: uploadImage sends a POST and removeImage sends a DELETE.
     */
    private final String CUST_IMAGE_SERVER_URL = "https://www.service.example/JobsWebServ/v2_00/CustImage";
    public ImageView profileImage;
    /**
     * Set by the crop callback in onActivityResult and read by uploadImage, which clears it after
     * every attempt, whether it succeeded or failed.
     */
    File tempProfileImageFile;
    /**
     * Created anew on each tap by displayOptionsDialog. The option listeners and removeImage call
     * hide on it, so they expect that dialog to have been built first.
     */
    CustomDialog profileOptionDialog;
    String charset = "UTF-8";
    private ProfileImageInteractionListener mListener;

    public ProfileImageFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_profile_image, container, false);

        // Views must be looked up before setListeners runs, since it registers a listener on
        // profileImage.
        initViews(v);
        setListeners();

        return v;
    }


    private void setListeners() {

        profileImage.setOnClickListener(profileImageClickListener);
    }

    private void initViews(View viewGroup) {

        profileImage = (ImageView) viewGroup.findViewById(R.id.profile_image_view);


        // ~~~ Setting the profile image which was already set, If the user came back to his page ~~~
        String profImageURL = Cust.getInstance().getPictureUrl();

        // A null or empty URL leaves the layout's own image in place. Otherwise the default
        // drawable shows while loading and also if the load fails.
        if (getContext() != null && profImageURL != null && !profImageURL.isEmpty())
            Glide.with(getContext()).load(profImageURL)
                    .apply(RequestOptions.circleCropTransform()).apply(RequestOptions.placeholderOf(R.drawable.default_profile_image))
                    .apply(RequestOptions.errorOf(R.drawable.default_profile_image)).into(profileImage);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the interface fails at attach time rather than later.
        if (context instanceof ProfileImageInteractionListener) {
            mListener = (ProfileImageInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement NavigationFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment does not keep it.
        mListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Reached after the permission request made from takePictureSelectedClickListener. The
        // ACTION_IMAGE_CAPTURE intent is used only to check that some camera app exists. The
        // camera actually launched is CustomCameraActivity.
        if (requestCode == Constatns.CAMERA_PREMETION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (getActivity() != null && takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

                    Intent cameraIntent = new Intent(getContext(), CustomCameraActivity.class);
                    getActivity().startActivityForResult(cameraIntent, Constatns.CROP_IMAGE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null intent, as when the user backs out, is ignored for every request code.
        if (data == null)
            return;

        // A picked gallery image is not used directly; its URI is first passed to
        // GlobalFunctionManager.performCrop.
        if (requestCode == Constatns.GALLERY_CHOOSE) {

            if (data.getData() != null && resultCode == RESULT_OK) {

                GlobalFunctionManager.performCrop(getContext(), data.getData());

            }
        } else if (requestCode == Constatns.CROP_IMAGE) {

            if (data.getExtras() != null && resultCode == RESULT_OK) {

                // CropImage reads the cropped image's URI out of the returned intent's extras.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);


                if (data.getExtras() != null) {
                    Bitmap imageBitmap = null;
                    if (getActivity() == null)
                        return;
                    try {
                        // If reading fails, imageBitmap stays null and is still passed on to
                        // handleChosenPictureFile below.
                        imageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), result.getUri());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The callback's file decides UPLOAD_PROFILE: a non-null file marks a pending
                    // upload and shows a circular local preview, while null clears the flag.
                    GlobalFunctionManager.handleChosenPictureFile(getContext(), imageBitmap, newlyCretedFile -> {
                        tempProfileImageFile = newlyCretedFile;

                        ((PersonalInformation) getActivity()).UPLOAD_PROFILE = tempProfileImageFile != null;


                        if (getContext() != null && ((PersonalInformation) getActivity()).UPLOAD_PROFILE) {
                            Glide.with(getContext()).load(tempProfileImageFile.getPath())
                                    .apply(RequestOptions.circleCropTransform()).into(profileImage);

                        }


                    });

                }
            }
        }
    }


    private View.OnClickListener profileImageClickListener = (view -> displayOptionsDialog());
    View.OnClickListener galleryImageSelectedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Each option closes the dialog before starting its own action.
            profileOptionDialog.hide();

            //Take existing photo from the phone
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            if (getActivity() != null)
                getActivity().startActivityForResult(i, Constatns.GALLERY_CHOOSE);

        }
    };
    View.OnClickListener takePictureSelectedClickListener = new View.OnClickListener() {
        @SuppressLint("MissingPermission")
        @Override
        public void onClick(View v) {

            profileOptionDialog.hide();


            // When the check fails, the click ends here. A later grant delivered to
            // onRequestPermissionsResult opens the camera from there.
            if (!GlobalFunctionManager.chackIfPremetionIsGranted(getContext(), Manifest.permission.CAMERA, Constatns.CAMERA_PREMETION_REQUEST_CODE, GlobalFunctionManager.PremetionPopUpType.camera, true)) {
                return;
            }


            // The camera result comes back under CROP_IMAGE, so it goes through the same branch as
            // a cropped gallery image.
            Intent takePictureIntent = new Intent(getContext(), CustomCameraActivity.class);


            if (getActivity() != null)
                getActivity().startActivityForResult(takePictureIntent, Constatns.CROP_IMAGE);
        }
    };
    View.OnClickListener removeProfileImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Both are needed below for the casts, Glide and resources; a detached fragment does
            // nothing.
            if (getActivity() == null || getContext() == null)
                return;

            ((PersonalInformation) getActivity()).UPLOAD_PROFILE = false;

            Glide.with(getContext()).load(R.drawable.default_profile_image)
                    .apply(RequestOptions.circleCropTransform()).into(profileImage);

            // Clearing UPLOAD_PROFILE above keeps a picked but not yet uploaded file from being
            // sent. removeImage then issues the server DELETE in the background.
            removeImage();

            // ~~~ removing the image from the cust singleton ~~~
            Cust.getInstance().setPictureUrl(null);

            ((PersonalInformation) getActivity()).REMOVED_IMAGE = true;


            //~~ Notifying the activities that there had been changes that should be meant for them ~~
            Intent intent = new Intent();
            // Receivers of PROFILE_CHANGE_ACTION can tell from the className extra which screen
            // changed the profile.
            intent.setAction(Constatns.PROFILE_CHANGE_ACTION);
            intent.putExtra("className", "ProfileImageFragment");
            getActivity().sendBroadcast(intent);

            // The thanks dialog appears at once, before the DELETE request has finished.
            CustomDialog customDialog = new CustomDialog(getContext(), getResources().getString(R.string.thank_you), getResources().getString(R.string.profile_update_message));
            customDialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.close), view1 -> customDialog.hide());
            customDialog.showDialog(getContext());
        }
    };

    private void displayOptionsDialog() {

        if (getActivity() == null) {
            return;
        }

        ((PersonalInformation) getActivity()).REMOVED_IMAGE = false;

        profileOptionDialog = new CustomDialog(getContext(), getResources().getString(R.string.profile_photo), getResources().getString(R.string.select_one_of_the_option));

        profileOptionDialog.addButton(CustomDialog.ButtonType.Normal, getResources().getString(R.string.take_new_photo), takePictureSelectedClickListener);

        //Take existing photo from the phone
        profileOptionDialog.addButton(CustomDialog.ButtonType.Normal, getResources().getString(R.string.choose_existing), galleryImageSelectedClickListener);

        // Remove is offered only when there is something to remove. A server URL of "" with
        // UPLOAD_PROFILE false gives three buttons, while a non-empty URL or a pending local file
        // gives four.
        if ((Cust.getInstance().getPictureUrl() != null && !Cust.getInstance().getPictureUrl().isEmpty()) || ((PersonalInformation) getActivity()).UPLOAD_PROFILE)
            profileOptionDialog.addButton(CustomDialog.ButtonType.Destructive, getResources().getString(R.string.remove_photo), removeProfileImageClickListener);

        profileOptionDialog.addButton(CustomDialog.ButtonType.Cancel, getResources().getString(R.string.cancel), (view -> profileOptionDialog.hide()));

        profileOptionDialog.showDialog(getContext());

    }

    /**
     * Expects tempProfileImageFile to have been set by a crop. The request runs on the shared
     * thread pool and the result is handled in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public void uploadImage() {


        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {

                String response = null;
                // The credentials header is added before any file part is written.
                MultipartUtility multipartUtility = new MultipartUtility(CUST_IMAGE_SERVER_URL, charset, "POST");

                // ~~ Adding the necessary credentials header ~~
                multipartUtility.addHeaderField("Credentials", Credentials.getInstance().toJson().toString());

                try {

                    //Adding the request data
                    multipartUtility.addFilePart(tempProfileImageFile);

                    //~~ Getting the response from the server ~~
                    List<String> responseList = multipartUtility.finish();

                    // The reply lines are joined into a single string before it is parsed as JSON.
                    response = "";
                    for (String singleResponse : responseList) {
                        response += singleResponse;
                    }

                    // Only the "pictureUrl" field is kept. A reply without it throws
                    // JSONException, and the response becomes null.
                    response = new JSONObject(response).getString("pictureUrl");

                } catch (IOException e) {
                    e.printStackTrace();
                    response = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    response = null;
                } catch (NullPointerException e) {
                    // Any of these three failures leaves response null, which skips the updates
                    // below.
                    e.printStackTrace();
                    response = null;
                }


                // Only a successful upload stores the new picture URL, both here and in the
                // activity's tempCust; a failure keeps the existing one.
                if (response != null) {
                    Cust.getInstance().setPictureUrl(response);
                    if (getActivity() != null)
                        ((PersonalInformation) getActivity()).tempCust.setPictureUrl(response);

                    //~~ Notifying the activities that there had been changes that should be meant for them ~~
                    Intent intent = new Intent();
                    intent.setAction(Constatns.PROFILE_CHANGE_ACTION);
                    intent.putExtra("className", "ProfileImageFragment");
                    if (getActivity() != null)
                        getActivity().sendBroadcast(intent);
                }

                // Cleared even after a failure, so a retry needs a new pick.
                tempProfileImageFile = null;

                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // Runs on the main thread and asks the host to refresh, whether or not the upload
                // succeeded.
                if (getActivity() != null)
                    ((PersonalInformation) getActivity()).updateUsersInfo();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public void removeImage() {
        //~~ Removing the options dialog ~~
        profileOptionDialog.hide();

        // Called from removeProfileImageClickListener, which has already hidden the dialog, so the
        // hide call above repeats that.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {

                String response = null;
                // The DELETE request sends no parts, only the credentials header. Its reply is
                // gathered but never read.
                MultipartUtility multipartUtility = new MultipartUtility(CUST_IMAGE_SERVER_URL, charset, "DELETE");
                multipartUtility.addHeaderField("Credentials", Credentials.getInstance().toJson().toString());

                try {
                    List<String> responseList = multipartUtility.finish();

                    response = "";
                    for (String singleResponse : responseList) {
                        response += singleResponse;
                    }
                    // This runs only after the DELETE returns without an IOException. It replaces
                    // the null that the click listener stored earlier with an empty string.
                    Cust.getInstance().setPictureUrl("");
                    // The user marker is rebuilt once the picture URL has been cleared.
                    LocateGeneralInfo.createAndSaveUserMarker(getContext());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * onAttach checks that the host implements this, and throws otherwise.
     */
    public interface ProfileImageInteractionListener {
        void profileImageFragmentInteraction(Uri uri);
    }
}
