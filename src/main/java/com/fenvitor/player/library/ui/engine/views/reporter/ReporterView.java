/*
 * Builds a screen for composing a news report: the user attaches one photo, video clip, gallery
 * image or audio recording to a text message and sends it with a name, phone number and email.
 * Four control buttons call switchScreen, which shows the matching pane and checks runtime
 * permissions first. When a permission has to be requested, its result arrives later through
 * UserPermissionsBus and resumes the action that matches the request code. Every capture or pick
 * replaces the one shared reportAttachment and redraws contentPreview. The send button opens a
 * preview pane, and the send-report button hands the fields and the attachment's file path to
 * ReportsManager. Subscriptions created in generateView stay live until clean releases them.
 */
package com.fenvitor.player.library.ui.engine.views.reporter;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.GlideApp;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.SingleVideoPlayer;
import com.fenvitor.player.library.managers.reporter.ReportsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.UserPermissionsBus;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ragnarok.rxcamera.RxCamera;
import com.ragnarok.rxcamera.RxCameraData;
import com.ragnarok.rxcamera.SurfaceCallback;
import com.ragnarok.rxcamera.config.CameraUtil;
import com.ragnarok.rxcamera.config.RxCameraConfig;
import com.ragnarok.rxcamera.config.RxCameraConfigChooser;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the texture and surface listeners for two reasons: the camera is closed when the
 * preview texture is destroyed, and the preview is rescaled when the camera's surface becomes
 * available.
 */
public class ReporterView extends UIComponent implements
        TextureView.SurfaceTextureListener, SurfaceCallback.SurfaceListener {

    public static final String TYPENAME = "reporter";
    /**
     * Values for cameraMode. They decide whether the shoot button takes a still picture or starts
     * and stops video recording.
     */
    private static final int MODE_PICTURE = 100;
    private static final int MODE_VIDEO = 101;

    /**
     * Request codes passed to ActivityCompat.requestPermissions. The permission subscription in
     * generateView matches on them to resume the action that was waiting for the grant.
     */
    private static final int REQUEST_CAMERA = 1000;
    private static final int REQUEST_GALLERY = 1001;
    private static final int REQUEST_AUDIO = 1002;
    /**
     * Used only for MediaRecorder and MediaPlayer failures; every other log line uses the
     * inherited TAG.
     */
    private static final String LOG_TAG = "SoundRecorder";
    /**
     * startRecording joins DIR_NAME to the external storage path and then appends FILE_NAME, a
     * millisecond timestamp and the .3gp extension.
     */
    private static final String DIR_NAME = "/FenviTor";
    private static final String FILE_NAME = "/AudioNow-Record-";

    enum Screen {
        CAMERA, VIDEO, GALLERY, AUDIO, PREVIEW
    }

    /**
     * Audio button cycle: PREPARED starts recording, RECORDING stops it into RECORDED, RECORDED
     * starts playback (PLAYING), PLAYING pauses (PAUSED), and PAUSED resumes to PLAYING. When
     * playback completes the state returns to RECORDED, and the delete button resets it to
     * PREPARED.
     */
    enum RecorderState {
        PREPARED,
        RECORDING,
        RECORDED,
        PLAYING,
        PAUSED
    }

    private View cameraPreview;
    private TextureView textureView;

    private ImageView cameraSwitchBtn;
    private ImageView cameraShootBtn;
    private TextView cameraTimer;
    private ImageView flashBtn;

    private View audioPreview;
    private TextView audioTimer;
    private FloatingActionButton audioRecordBtn;
    private TextView audioLength;
    private View audioDeleteBtn;

    private View galleryPreview;
    private RecyclerView photosRecycler;
    /**
     * The adapters are built around these same list objects, so openGallery fills them in place
     * with addAll rather than assigning new lists.
     */
    private List<Image> photos = new ArrayList<>();
    private List<Album> mAlbumsList = new ArrayList<>();
    /**
     * openGallery sets this field and then closes the cursor. A non-null value therefore marks the
     * gallery as already loaded, and later openGallery calls return at once.
     */
    private Cursor imageCursor;

    private View loadingView;
    private SpinKitView spinKitView;

    private ToggleButton deviceGalleryBtn;
    private ToggleButton foldersBtn;
    private View backBtn;
    private TextView folderName;
    private GridLayoutManager photosLayoutManager;
    private DevicePhotoAdapter devicePhotoAdapter;
    private DeviceFolderAdapter deviceFolderAdapter;
    /**
     * Created again for each album that is opened, around that album's own image list.
     */
    private DevicePhotoAdapter folderAdapter;

    private ViewGroup controlButtons;
    private ImageView cameraBtn;
    private ImageView videoBtn;
    private ImageView galleryBtn;
    private ImageView audioBtn;

    private EditText userMessage;
    private View sendBtn;
    private ImageView contentPreview;
    private View newsPreview;
    private TextView prevText;
    private ImageView prevContent;
    private EditText userName;
    private EditText emailAddress;
    private EditText phoneNumber;
    private TextView prevTitle;
    private TextView prevContactLabel;

    private View sendingView;
    /**
     * permissionSubscription, photoBus and fileSubscription are created once in generateView and
     * unsubscribed in clean. timerSubscription is replaced on every startTimer call.
     */
    private Subscription permissionSubscription;
    private Subscription photoBus;
    private Subscription fileSubscription;
    private Subscription timerSubscription;
    private View sendReportBtn;
    private View mediaContentPreview;
    private ImageView mediaPicturePreview;
    private SingleVideoPlayer videoPlayer;
    private SimpleExoPlayerView mediaVideoPreview;
    private View mediaContentClose;


    /**
     * The single attachment of the report. The photo pipeline, gallery picks, the end of video
     * recording and stopRecording each overwrite it, and it is null until one of them runs.
     */
    private ReportAttachment reportAttachment;

    /**
     * Must equal the "thumb_id" column name that loadThumbs gives its MatrixCursor, because
     * openGallery reads the column by this name with getColumnIndexOrThrow.
     */
    private final String THUMB_ID = "thumb_id";
    private Screen currentScreen;
    private RxCamera camera;
    /**
     * Holds one of the Camera.Parameters flash-mode strings. The flash button's switch compares it
     * with those constants, and the value is passed with every picture request.
     */
    private String flashState = "auto";
    private int cameraMode = MODE_PICTURE;
    /**
     * Joins capture to storage: processPhoto posts each rotated bitmap here, and the pipeline
     * built in initPhotoPipeline writes it to MediaStore.
     */
    private EventBus<Bitmap> savePhotoTask = new EventBus<>();

    private MediaRecorder mediaRecorder = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Static, so the path is shared by every instance of this class. startRecording sets it;
     * stopRecording, playback and deleteRecordedFile read it.
     */
    private static String audioFilePath;
    /**
     * Set to true in startRecording and never cleared in this class. From then on, cancelRecording
     * deletes whatever file audioFilePath names.
     */
    private boolean recording = false;
    private File recDir = null;
    /**
     * Whole seconds counted by the timer. After an audio recording stops, it is shown as the
     * recording's length.
     */
    private long recLength = 0;
    /**
     * True while the news preview pane is visible; onBackPressed uses it to close that pane
     * instead of leaving the screen.
     */
    private boolean inPreviewScreen = false;
    private RecorderState recorderState = RecorderState.PREPARED;


    public ReporterView(AppCompatActivity context, UIComponent uiComponent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, uiComponent, fragmentManager, params, privateParams);
    }


    /**
     * Sets hide_player and hide_banner to true on a new UIObject that carries this component's
     * type name.
     */
    public static UIObject createUIObject(UIComponent parent) {
        UIObject uiObj = new UIObject(TYPENAME, parent);
        uiObj.getParams().addAttribute(new UIAttribute("hide_player", true));
        uiObj.getParams().addAttribute(new UIAttribute("hide_banner", true));
        return uiObj;
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_reporter_view, null);

        cameraPreview = view.findViewById(R.id.camera_preview);

        textureView = view.findViewById(R.id.texture_view);
        cameraSwitchBtn = view.findViewById(R.id.camera_switch_btn);
        cameraShootBtn = view.findViewById(R.id.camera_capture_btn);
        cameraTimer = view.findViewById(R.id.camera_timer);

        audioPreview = view.findViewById(R.id.audio_preview);
        audioTimer = view.findViewById(R.id.audio_timer);
        audioRecordBtn = view.findViewById(R.id.audio_record_btn);

        contentPreview = view.findViewById(R.id.image_preview);

        controlButtons = view.findViewById(R.id.content_buttons);
        cameraBtn = view.findViewById(R.id.camera_btn);
        videoBtn = view.findViewById(R.id.video_btn);
        galleryBtn = view.findViewById(R.id.gallery_btn);
        audioBtn = view.findViewById(R.id.audio_btn);

        userMessage = view.findViewById(R.id.user_message);
        sendBtn = view.findViewById(R.id.send_btn);

        galleryPreview = view.findViewById(R.id.gallery_preview);
        photosRecycler = view.findViewById(R.id.photos_recycler);

        flashBtn = view.findViewById(R.id.flash_btn);

        loadingView = view.findViewById(R.id.loading_view);
        spinKitView = view.findViewById(R.id.spin_kit);

        newsPreview = view.findViewById(R.id.news_preview);
        prevContent = view.findViewById(R.id.prev_content);
        prevText = view.findViewById(R.id.prev_text);
        audioDeleteBtn = view.findViewById(R.id.audio_delete_btn);
        audioLength = view.findViewById(R.id.audio_length);
        sendReportBtn = view.findViewById(R.id.send_report_btn);
        userName = view.findViewById(R.id.username);
        emailAddress = view.findViewById(R.id.email);
        phoneNumber = view.findViewById(R.id.phone_number);
        sendingView = view.findViewById(R.id.sending_view);

        mediaContentPreview = view.findViewById(R.id.media_content_preview);
        mediaPicturePreview = view.findViewById(R.id.picture_content_preview);
        mediaVideoPreview = view.findViewById(R.id.exo_view);
        mediaContentClose = view.findViewById(R.id.media_content_close);
        prevTitle = view.findViewById(R.id.prev_title);
        prevContactLabel = view.findViewById(R.id.prev_contact_label);


        ((TextView) view.findViewById(R.id.sending_message)).setText(StringsManager.getInstance().getString(R.string.an_report_delivery_in_progress));

        // Registered before any camera is opened, so onSurfaceTextureDestroyed can close the
        // camera whenever the texture goes away.
        textureView.setSurfaceTextureListener(this);
        setActiveControl(cameraBtn);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        photosRecycler.setLayoutManager(layoutManager);


        deviceGalleryBtn = view.findViewById(R.id.gallery_view);
        foldersBtn = view.findViewById(R.id.folders_view);
        backBtn = view.findViewById(R.id.back_btn);
        folderName = view.findViewById(R.id.album_name);

        // This three-column manager replaces the two-column one set just above and is the one
        // kept. Whenever the recycler's adapter changes, its span lookup is swapped to match the
        // new adapter.
        photosLayoutManager = new GridLayoutManager(getContext(), 3);
        photosRecycler.setLayoutManager(photosLayoutManager);
        devicePhotoAdapter = new DevicePhotoAdapter(getContext(), photos);
        deviceFolderAdapter = new DeviceFolderAdapter(mAlbumsList);
        photosRecycler.setAdapter(devicePhotoAdapter);

        setClickListeners();
        // Subscribes to savePhotoTask before any capture can post to it, so no bitmap is posted
        // without a listener.
        initPhotoPipeline();

        ReportsManager.initialize(view.getContext());

        // Handles picks from the gallery grids: an Image becomes the attachment, an Album opens
        // its image grid, and anything else is ignored.
        photoBus = PhotoPickerBus.getInstance().observe().subscribe(obj -> {
            if (obj instanceof Image) {
                selectImage(((Image) obj));
            } else if (obj instanceof Album) {
                openAlbum(((Album) obj));
            }
        }, Throwable::printStackTrace);

        setClickListeners();
        setStrings();

        permissionSubscription = UserPermissionsBus.getInstance().observe().subscribe(permissionResult -> {
            Log.d(TAG, "permissionSubscription " + permissionResult);
            if (permissionResult.getPermissions() == null || permissionResult.getPermissions().length == 0) {
                return;
            }

            // Acts as a boolean: it starts at 1 and drops to 0 at the first denied result, where
            // it stays. For example, results {GRANTED, DENIED} give 1 and then 0, so nothing is
            // resumed. An empty grant-result array leaves it at 1.
            int allGranted = 1;
            for (int result : permissionResult.getGrantResults()) {
                allGranted = (allGranted == 1 && result == PackageManager.PERMISSION_GRANTED) ? 1 : 0;
            }

            if (allGranted == 0) {
                return;
            }

            // Request codes that this class did not issue match no case and are ignored. After a
            // camera grant the back camera is always opened, whichever camera was in use before.
            switch (permissionResult.requestCode) {
                case REQUEST_CAMERA:
                    openCamera(CameraUtil.getBackCameraId());
                    break;
                case REQUEST_GALLERY:
                    openGallery();
                    break;
                case REQUEST_AUDIO:
                    startRecording();
                    break;
            }
        }, Throwable::printStackTrace);

        videoPlayer = new SingleVideoPlayer(getContext(), mediaVideoPreview);

        // currentScreen is still null at this point, so switchScreen does not return early. It
        // shows the camera pane and starts the camera permission check.
        cameraBtn.performClick();
        return view;
    }

    @Override
    public String getTitle() {
        return StringsManager.getInstance().getString(R.string.an_radio_reporter);
    }

    /**
     * Each toggle gets the same label for its on and off states, so checking or unchecking a
     * toggle never changes its text.
     */
    private void setStrings() {
        userName.setHint(StringsManager.getInstance().getString(R.string.an_name));
        emailAddress.setHint(StringsManager.getInstance().getString(R.string.an_email));
        phoneNumber.setHint(StringsManager.getInstance().getString(R.string.an_phone_number));
        prevTitle.setText(StringsManager.getInstance().getString(R.string.an_news_ready));
        prevContactLabel.setText(StringsManager.getInstance().getString(R.string.an_provide_contact_details));

        deviceGalleryBtn.setTextOff(StringsManager.getInstance().getString(R.string.an_gallery));
        deviceGalleryBtn.setTextOn(StringsManager.getInstance().getString(R.string.an_gallery));
        foldersBtn.setTextOff(StringsManager.getInstance().getString(R.string.an_device_folders));
        foldersBtn.setTextOn(StringsManager.getInstance().getString(R.string.an_device_folders));

        userMessage.setHint(StringsManager.getInstance().getString(R.string.an_write_message));

    }

    private void setClickListeners() {

        cameraBtn.setOnClickListener(view -> {
            setActiveControl(view);
            switchScreen(Screen.CAMERA);
        });

        videoBtn.setOnClickListener(view -> {
            setActiveControl(view);
            switchScreen(Screen.VIDEO);
            // Resets the shared camera timer label to zero, because a finished video leaves the
            // last count on screen.
            cameraTimer.setText(TimeUtil.formatTime(0L));
        });

        audioBtn.setOnClickListener(view -> {
            setActiveControl(view);
            switchScreen(Screen.AUDIO);
        });

        galleryBtn.setOnClickListener(view -> {
            setActiveControl(view);
            switchScreen(Screen.GALLERY);
        });

        // The two toggles behave as a radio pair. Each swaps both the adapter and the span lookup,
        // so the grid's span sizes always come from the adapter being shown.
        deviceGalleryBtn.setOnClickListener(view -> {
            deviceGalleryBtn.setChecked(true);
            foldersBtn.setChecked(false);

            photosRecycler.setAdapter(devicePhotoAdapter);
            photosLayoutManager.setSpanSizeLookup(devicePhotoAdapter.getSpanSizeLookup());
        });


        foldersBtn.setOnClickListener(view -> {
            foldersBtn.setChecked(true);
            deviceGalleryBtn.setChecked(false);

            photosRecycler.setAdapter(deviceFolderAdapter);
            photosLayoutManager.setSpanSizeLookup(deviceFolderAdapter.getSpanSizeLookup());
        });


        // Leaves an album's image grid: restores the toggles and clicks foldersBtn, which puts the
        // folder list and its span lookup back.
        backBtn.setOnClickListener(view -> {
            backBtn.setVisibility(View.GONE);
            folderName.setVisibility(View.GONE);
            deviceGalleryBtn.setVisibility(View.VISIBLE);
            foldersBtn.setVisibility(View.VISIBLE);
            foldersBtn.performClick();
        });


        cameraShootBtn.setOnClickListener(view -> {
            // Until the camera reports open, taps are ignored. This covers the time while RxCamera
            // is still opening, and the time after the texture was destroyed.
            if (!checkCamera()) {
                return;
            }

            if (cameraMode == MODE_PICTURE) {

                // The captured data is handled in processPhoto off the main thread; any error is
                // only printed.
                camera.request()
                        .takePictureRequest(true, () -> { }, 2000, 2000, flashState)
                        .subscribe(this::processPhoto, Throwable::printStackTrace);

            } else {
                // The camera's own recording flag decides whether this tap starts or stops video.
                // Stopping returns the file path, which becomes a Video attachment, and the timer
                // is stopped.
                if (!camera.isRecording()) {
                    camera.startVideoRecording();
                    startTimer();
                } else {
                    String filePath = camera.stopVideoRecording();
                    // The Uri is parsed from a plain file path, so getUri().getPath() gives that
                    // path back when the report is sent.
                    reportAttachment = new ReportAttachment(ReportAttachment.Type.Video, Uri.parse(filePath));
                    setContentPreviewAsFrame(reportAttachment);
                    stopTimer();
                }
            }
        });

        cameraSwitchBtn.setOnClickListener(view -> switchCamera());

        // Cycles auto, on, off and back to auto, updating the icon each time. Any unexpected value
        // resets the mode to auto.
        flashBtn.setOnClickListener(view -> {
            switch (flashState) {
                case Camera.Parameters.FLASH_MODE_AUTO:
                    flashState = Camera.Parameters.FLASH_MODE_ON;
                    flashBtn.setImageResource(R.drawable.ic_flash_on_48dp);
                    break;
                case Camera.Parameters.FLASH_MODE_ON:
                    flashState = Camera.Parameters.FLASH_MODE_OFF;
                    flashBtn.setImageResource(R.drawable.ic_flash_off_48dp);
                    break;
                case Camera.Parameters.FLASH_MODE_OFF:
                    flashState = Camera.Parameters.FLASH_MODE_AUTO;
                    flashBtn.setImageResource(R.drawable.ic_flash_auto_48dp);
                    break;
                default:
                    flashState = Camera.Parameters.FLASH_MODE_AUTO;
                    flashBtn.setImageResource(R.drawable.ic_flash_auto_48dp);
                    break;
            }
        });


        audioRecordBtn.setOnClickListener(view -> {

            switch (recorderState) {
                case PREPARED:

                    // If the permission is already held, recording starts at once. Otherwise it
                    // starts later from the permission subscription. The stop icon is set in both
                    // cases.
                    checkAudioPermissions();
                    audioRecordBtn.setImageResource(R.drawable.an_audio_stop);

                    break;
                case RECORDING:

                    stopRecording();
                    audioRecordBtn.setImageResource(R.drawable.an_record_play);
                    audioLength.setVisibility(View.VISIBLE);
                    audioDeleteBtn.setVisibility(View.VISIBLE);
                    // Shows the total length after a slash, while the running timer resets to zero
                    // ready for playback.
                    audioLength.setText(" / " + TimeUtil.formatTime(recLength));
                    audioTimer.setText(TimeUtil.formatTime(0L));

                    break;
                case RECORDED:

                    startPlaying();
                    audioRecordBtn.setImageResource(R.drawable.an_audio_stop);

                    break;
                case PLAYING:

                    stopPlaying();
                    audioRecordBtn.setImageResource(R.drawable.an_record_play);

                    break;

                case PAUSED:

                    resumePlaying();
                    audioRecordBtn.setImageResource(R.drawable.an_audio_stop);

                    break;
            }
        });

        audioDeleteBtn.setOnClickListener(view -> {
            // Releases the recorder and player, deletes the recorded file and clears the preview
            // before the audio controls are reset.
            cancelRecording();

            recorderState = RecorderState.PREPARED;
            audioTimer.setText(TimeUtil.formatTime(0L));
            audioDeleteBtn.setVisibility(View.GONE);
            audioLength.setVisibility(View.GONE);
            audioRecordBtn.setImageResource(R.drawable.an_audio_record);
            recorderState = RecorderState.PREPARED;
        });


        // Opens the preview pane. It copies the current attachment drawable and the typed message
        // into it; the copied text in prevText is what sendReport receives.
        sendBtn.setOnClickListener(view -> {
            inPreviewScreen = true;
            newsPreview.setVisibility(View.VISIBLE);
            prevContent.setImageDrawable(contentPreview.getDrawable());
            prevText.setText(userMessage.getText());
        });


        // Checks isReportIncomplete, shows the sending overlay, works out the attachment's file
        // path and sends. On success it shows a toast and leaves the screen; on error it hides the
        // overlay and shows an error toast.
        sendReportBtn.setOnClickListener(view -> {

            if (isReportIncomplete()) {
                Toast.makeText(getContext(), StringsManager.getInstance().getString(R.string.an_report_delivery_incomplete), Toast.LENGTH_SHORT).show();
                return;
            }

            sendingView.setVisibility(View.VISIBLE);
            String attachment = null;

            if (reportAttachment != null) {
                // Image attachments hold MediaStore content Uris, so their file path is looked up.
                // Video and audio Uris were parsed from file paths, so getPath returns the path
                // directly.
                if (reportAttachment.getType() == ReportAttachment.Type.Image) {
                    attachment = getPathFromMediaUri(reportAttachment.getUri());
                } else {
                    attachment = reportAttachment.getUri().getPath();
                }
            }

            ReportsManager.getInstance().sendReport(
                    getStationId(),
                    userName.getText().toString(),
                    phoneNumber.getText().toString(),
                    emailAddress.getText().toString(),
                    prevText.getText().toString(),
                    attachment
            ).subscribe(o -> {

                Toast.makeText(getContext(), StringsManager.getInstance().getString(R.string.an_report_delivery_success), Toast.LENGTH_SHORT).show();
                sendingView.setVisibility(View.GONE);
                goBack();

            }, o -> {
                sendingView.setVisibility(View.GONE);
                Toast.makeText(getContext(), StringsManager.getInstance().getString(R.string.an_report_delivery_error), Toast.LENGTH_SHORT).show();

            });

        });


        contentPreview.setOnClickListener(view -> showMediaPreview(reportAttachment));


        // Closes the full-screen media view: stops the video, drops the bitmap and hides both
        // preview views.
        mediaContentClose.setOnClickListener(view -> {
            videoPlayer.stop();
            mediaContentPreview.setVisibility(View.GONE);
            mediaPicturePreview.setImageBitmap(null);
            mediaPicturePreview.setVisibility(View.GONE);
            mediaVideoPreview.setVisibility(View.GONE);
        });
    }


    /**
     * Reports incompleteness only when there is no attachment and all four text fields are blank
     * after trimming. For example, a report with only a phone number gives false and is sent.
     */
    private boolean isReportIncomplete() {
        return reportAttachment == null && userName.getText().toString().trim().isEmpty() && phoneNumber.getText().toString().trim().isEmpty()
                && emailAddress.getText().toString().trim().isEmpty() && prevText.getText().toString().trim().isEmpty();
    }

    /**
     * Decodes the camera's JPEG bytes on the io scheduler and applies the camera's rotation
     * matrix. The raw bitmap is then recycled, and the rotated one is posted to savePhotoTask on
     * the main thread.
     */
    private void processPhoto(RxCameraData data) {
        Observable.create(subscriber -> subscriber.onNext(data))
                .map(o -> {
                    Bitmap rawBitmap = BitmapFactory.decodeByteArray(data.cameraData, 0, data.cameraData.length);

                    // now has been rotated.
                    Bitmap rotateBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(),
                            rawBitmap.getHeight(), data.rotateMatrix, false);

                    //the raw bitmap data is useless , so we should recycle it to free memory.
                    rawBitmap.recycle();

                    return rotateBitmap;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> savePhotoTask.post(bitmap), Throwable::printStackTrace);

    }

    private void initPhotoPipeline() {

        // Because observeOn comes before map, the MediaStore insert and the JPEG write run on the
        // main thread.
        fileSubscription = savePhotoTask.observe()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(bitmap -> {

                    Image rxImage = new Image();

                    File fSaveDir = null;
                    // The AudioNow directory under external storage is created only when write
                    // permission is granted.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        fSaveDir = new File(Environment.getExternalStorageDirectory(), "AudioNow");
                        fSaveDir.mkdirs();
                    }

                    // Names the photo by the current time in milliseconds, for example
                    // an_1500000000000.jpg.
                    String photoName = "an_" + Calendar.getInstance().getTime().getTime() + ".jpg";
                    ContentValues values = new ContentValues();

                    values.put(MediaStore.Images.Media.TITLE, photoName);
                    // The bucket id is the hash code of the directory's absolute path. Together
                    // with the fixed display name, this groups saved photos under one album.
                    values.put(MediaStore.Images.ImageColumns.BUCKET_ID, fSaveDir.getAbsolutePath().hashCode());
                    values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "AudioNow");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "AudioNow Picture");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.ImageColumns.DATA, fSaveDir.getAbsolutePath() + "/" + photoName); // was _DATA: no public constant

                    Uri uri = getContext()
                            .getContentResolver()
                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    // Writes the JPEG at quality 70 through the inserted Uri, then closes the
                    // stream and recycles the bitmap. On any exception the Image keeps no Uri.
                    try {
                        OutputStream out = getContext().getContentResolver().openOutputStream(uri);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        out.close();
                        bitmap.recycle();

                        Log.d(TAG, "file saved to=" + uri);

                        rxImage.setUri(uri);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // If saving failed, the returned Image has no Uri, and no attachment is built
                    // below.
                    return rxImage;
                })
                .subscribe(obj -> {
                            if (obj.getUri() == null) {
                                return;
                            }
                            reportAttachment = new ReportAttachment(ReportAttachment.Type.Image, obj.getUri());
                            setContentPreview(reportAttachment);
                        }, Throwable::printStackTrace
                );
    }

    /**
     * Closes the open camera and reopens it with the other camera id, updating the switch icon to
     * match.
     */
    private void switchCamera() {
        if (!checkCamera()) {
            return;
        }

        int currentCameraId = camera.getConfig().currentCameraId;
        if (camera != null) {
            camera.closeCamera();
        }

        // Only the back camera's id maps to the front camera; any other current id maps to the
        // back camera.
        currentCameraId = (currentCameraId == CameraUtil.getBackCameraId()) ? CameraUtil.getFrontCameraId() : CameraUtil.getBackCameraId();

        if (currentCameraId == CameraUtil.getFrontCameraId()) {
            cameraSwitchBtn.setImageResource(R.drawable.ic_camera_front_48dp);
        } else {
            cameraSwitchBtn.setImageResource(R.drawable.ic_camera_rear_48dp);
        }
        openCamera(currentCameraId);

    }

    /**
     * First tints every child of controlButtons with the inactive color, then tints the given view
     * active. The loop casts each child to ImageView, so that container must hold only ImageViews.
     */
    private void setActiveControl(View view) {
        for (int i = 0; i < controlButtons.getChildCount(); i++) {
            ((ImageView) controlButtons.getChildAt(i)).setColorFilter(getContext().getResources().getColor(R.color.an_reporter_inactive_color));
        }

        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(getContext().getResources().getColor(R.color.an_reporter_active_color));
        }
    }

    private void openCamera(int cameraId) {

        // Reopening is skipped only when a camera is already open on the requested id; otherwise a
        // new open sequence starts.
        if (camera != null && camera.isOpenCamera() && cameraId == camera.getConfig().currentCameraId) {
            return;
        }

        File fSaveDir = null;

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            fSaveDir = new File(Environment.getExternalStorageDirectory(), "AudioNow");
            fSaveDir.mkdirs();
        }

        RxCameraConfigChooser chooser = RxCameraConfigChooser.obtain();

        // Flash control is shown only for the back camera.
        if (cameraId == CameraUtil.getFrontCameraId()) {
            chooser.useFrontCamera();
            flashBtn.setVisibility(View.GONE);
        } else {
            flashBtn.setVisibility(View.VISIBLE);
            chooser.useBackCamera();
        }

        // Asks for a 1280x720 preview at 30 frames per second, with autofocus and video recording
        // enabled. Videos are written to fSaveDir, which is null when write permission is missing.
        RxCameraConfig config = chooser
                .setAutoFocus(true)
                .allowVideoRecording(true)
                .setPreferPreviewFrameRate(30, 30)
                .setPreferPreviewSize(new Point(1280, 720), false)
                .setHandleSurfaceEvent(true)
                .setVideoRecorginDir(fSaveDir)
                .setSurfaceListener(this)
                .get();

        Log.d(TAG, "config: " + config);

        // Opens the camera, binds it to the texture and starts the preview, each step waiting on
        // the previous one. camera is assigned as soon as the camera opens, so other methods see
        // it before the preview is running.
        RxCamera.open(getContext(), config).flatMap(rxCamera -> {
            Log.d(TAG, "isopen: " + rxCamera.isOpenCamera() + ", thread: " + Thread.currentThread());
            camera = rxCamera;

            return camera.bindTexture(textureView);
        }).flatMap(rxCamera -> {
            Log.d(TAG, "isbindsurface: " + rxCamera.isBindSurface() + ", thread: " + Thread.currentThread());
            return rxCamera.startPreview();
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<RxCamera>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "open camera error: " + e.getMessage());
            }

            @Override
            public void onNext(RxCamera rxCamera) {
                camera = rxCamera;
                Log.d(TAG, "open camera success: " + camera);
                // Passes the preview height as the width argument and the preview width as the
                // height argument to updateTextureMatrix.
                updateTextureMatrix(rxCamera.getFinalPreviewSize().y, rxCamera.getFinalPreviewSize().x);
            }
        });

        // On ACTION_DOWN, maps the touch point into a camera area of size 100 with weight 1000.
        // Focus and metering are then requested on that area together. Returns false so the touch
        // is never consumed, and each openCamera call replaces this listener.
        textureView.setOnTouchListener((v, event) -> {
            if (!checkCamera()) {
                return false;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();

                Rect focusRect = CameraUtil.transferCameraAreaFromOuterSize(new Point((int) event.getX(), (int) event.getY()),
                        new Point(textureView.getWidth(), textureView.getHeight()), 100);

                List<Camera.Area> areas = Collections.singletonList(new Camera.Area(focusRect, 1000));
                Observable.zip(camera.action().areaFocusAction(areas), camera.action().areaMeterAction(areas), (f, m) -> f).
                        subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "area focus and metering failed: " + e.getMessage());
                            }

                            @Override
                            public void onNext(Object o) {
                                Log.d(TAG, String.format("area focus and metering success, x: %s, y: %s, area: %s", x, y, focusRect.toShortString()));
                            }
                        });
            }
            return false;
        });

    }

    private boolean checkCamera() {
        if (camera == null || !camera.isOpenCamera()) {
            return false;
        }
        return true;
    }

    /**
     * Scales the texture vertically by (cameraHeight/cameraWidth)/(viewHeight/viewWidth). For
     * example, called with 720 and 1280 on a 1080x2160 view: ratio is about 1.778, viewRatio is
     * 2.0, and barrel is about 0.889, so the image is squeezed to 88.9% height. The scale is about
     * the origin, so the top edge stays in place.
     */
    private void updateTextureMatrix(int cameraWidth, int cameraHeight) {
        int tvWidth = textureView.getWidth();
        int tvHeight = textureView.getHeight();
        float ratioWidth = cameraWidth;
        float ratioHeight = cameraHeight;

        float ratio = ratioHeight / ratioWidth;

        float viewRatioWidth = tvWidth;
        float viewRatioHeight = tvHeight;

        float viewRatio = viewRatioHeight / viewRatioWidth;
        Matrix matrix = new Matrix();

        float barrel = 1 / viewRatio * ratio;
        matrix.setScale(1, barrel);
        textureView.setTransform(matrix);
    }


    /**
     * Loads the device's images and albums once, showing a CubeGrid spinner until the adapters are
     * refreshed.
     */
    private void openGallery() {
        if (imageCursor != null) {
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        CubeGrid cubeGrid = new CubeGrid();
        spinKitView.setIndeterminateDrawable((Drawable) cubeGrid);
        spinKitView.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));

        // Runs the MediaStore join on the io scheduler. doOnNext fills local lists there, which
        // are copied into photos and mAlbumsList before the adapters refresh on the main thread.
        List<Image> loadedPhotos = new ArrayList<>();
        List<Album> loadedAlbums = new ArrayList<>();
        Observable.create(subscriber -> subscriber.onNext(loadThumbs()))
                .doOnNext(c -> {
                    try {
                        Log.d(TAG, "Call on next...");
                        // Keeping the closed cursor in imageCursor makes later openGallery calls
                        // return early.
                        imageCursor = (Cursor) c;

                        ArrayList<String> albumIds = new ArrayList<>();
                        while (imageCursor.moveToNext()) {
                            Image rxImage = new Image();
                            Album rxAlbum = new Album();

                            int imageId = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                            rxImage.setId(imageCursor.getInt(imageId));
                            // Builds the content Uri from the row id. For example, id 42 gives the
                            // images media Uri with /42 appended.
                            rxImage.setUri(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + rxImage.getId()));

                            int thumbId = imageCursor.getColumnIndexOrThrow(THUMB_ID);
                            int rawThumbId = imageCursor.getInt(thumbId);
                            // Rows for images without a thumbnail hold null in thumb_id, which
                            // MatrixCursor reads as 0. Such images get no thumbnail id or Uri.
                            if (rawThumbId > 0) {
                                rxImage.setThumbId(rawThumbId);
                                rxImage.setThumbUri(Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "" + rxImage.getThumbId()));
                            }

                            loadedPhotos.add(rxImage);


                            int albumIdIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                            rxAlbum.setId(imageCursor.getString(albumIdIndex));

                            // Albums are deduplicated by bucket id. Because rows come newest
                            // first, an album's cover is its newest image. Only the second and
                            // later images of a bucket raise the album's count.
                            if (!albumIds.contains(rxAlbum.getId())) {
                                int albumNameIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                                rxAlbum.setName(imageCursor.getString(albumNameIndex));

                                int albumCover = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
                                rxAlbum.setCoverId(imageCursor.getLong(albumCover));

                                loadedAlbums.add(rxAlbum);
                                albumIds.add(rxAlbum.getId());
                            } else {
                                rxAlbum = loadedAlbums.get(albumIds.indexOf(rxAlbum.getId()));
                                rxAlbum.setCount(rxAlbum.getCount() + 1);
                            }

                            rxAlbum.getImages().add(rxImage);
                            rxImage.setAlbum(rxAlbum);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Could not handle cursor", e);
                    } finally {
                        if (imageCursor != null && !imageCursor.isClosed()) {
                            imageCursor.close();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cursor -> {
                    Log.d(TAG, "Entering here..." + ((Cursor) cursor).isClosed());
                    // Photos are appended rather than replaced. The imageCursor guard lets this
                    // run only once per instance.
                    photos.addAll(loadedPhotos);
                    mAlbumsList.clear();
                    mAlbumsList.addAll(loadedAlbums);
                    devicePhotoAdapter.notifyDataSetChanged();
                    deviceFolderAdapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                }, throwable ->
                        Log.e(TAG, "Could not subscribe to cursor", throwable));
    }


    /**
     * Joins the stored thumbnails with the stored images.
     * <p>
     * Cursor returned is not managed by this method, it must be closed manually after consumption
     *
     * @return the joined cursor, possibly partial if the join failed, or null if the queries failed
     */
    private Cursor loadThumbs() {
        // Both queries sort by id as text, ascending, matching the string comparison CursorJoiner
        // uses. CursorJoiner requires both cursors ordered the same way on the join columns. The
        // joined rows are then put in descending id order (newest first).
        Cursor thumbs = null;
        Cursor images = null;
        MatrixCursor matrix = null;

        try {
            final long s1 = System.currentTimeMillis();
            // Text ordering differs from numeric ordering. For example, ids 9, 10 and 100 come
            // back as "10", "100", "9".
            thumbs = getContext().getContentResolver().query(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    "CAST(" + MediaStore.Images.Thumbnails.IMAGE_ID + " AS TEXT)");
            final long s2 = System.currentTimeMillis();
            Log.d(TAG, "cursorThumbnails=" + (s2 - s1));

            images = getContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    "CAST(" + MediaStore.Images.Media._ID + " AS TEXT)");
            final long s3 = System.currentTimeMillis();
            Log.d(TAG, "cursorImages=" + (s3 - s2));

            // use the joiner
            matrix = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns._ID, "thumb_id", MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT});

            // perform the join
            List<Object[]> rows = new ArrayList<>();
            CursorJoiner joiner = new CursorJoiner(
                    thumbs,
                    new String[]{MediaStore.Images.Thumbnails.IMAGE_ID},
                    images,
                    new String[]{MediaStore.Images.Media._ID});
            try {
                // BOTH adds an image with its thumbnail id, RIGHT adds an image with a null
                // thumbnail, and LEFT, a thumbnail with no image, is skipped.
                for (CursorJoiner.Result result : joiner) {
                    switch (result) {
                        case BOTH: // the cursor positions are currently pointing to the row that contains this pair

                            String thumbId = thumbs.getString(thumbs.getColumnIndex(MediaStore.Images.Thumbnails._ID));
                            String imageId = images.getString(images.getColumnIndex(MediaStore.Images.Media._ID));
                            String fileName = images.getString(images.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                            String albumId = images.getString(images.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                            String albumName = images.getString(images.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                            int width = images.getInt(images.getColumnIndex(MediaStore.Images.Media.WIDTH));
                            int height = images.getInt(images.getColumnIndex(MediaStore.Images.Media.HEIGHT));

                            rows.add(new Object[]{imageId, thumbId, fileName, albumId, albumName, width, height});

                            break;
                        case RIGHT: // images that have no thumbnail
                            String imageId1 = images.getString(images.getColumnIndex(MediaStore.Images.Media._ID));
                            String fileName1 = images.getString(images.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                            String albumId1 = images.getString(images.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                            String albumName1 = images.getString(images.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                            int width1 = images.getInt(images.getColumnIndex(MediaStore.Images.Media.WIDTH));
                            int height1 = images.getInt(images.getColumnIndex(MediaStore.Images.Media.HEIGHT));

                            rows.add(new Object[]{imageId1, null, fileName1, albumId1, albumName1, width1, height1});

                            break;
                        case LEFT: // thumbnails that have been removed
                            break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "JOIN FAILED: ", e);
            }
            // Sorts numerically by image id, highest first. For example, "9", "10", "100" become
            // 100, 10, 9.
            Collections.sort(rows, (a, b) -> Long.compare(Long.parseLong((String) b[0]), Long.parseLong((String) a[0])));
            for (Object[] row : rows) {
                matrix.addRow(row);
            }
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error occurred while loading thumbs", e);
        } finally {
            if (thumbs != null) {
                thumbs.close();
            }
            if (images != null) {
                images.close();
            }
        }

        // Returns null only if an exception came before the MatrixCursor was created. Both source
        // cursors are always closed by then.
        return matrix;
    }


    /**
     * Asks for RECORD_AUDIO along with the camera and write permissions, although only camera and
     * write are checked. A grant reaches the permission subscription, which opens the back camera.
     */
    private void checkCameraPermissions() {
        currentScreen = Screen.CAMERA;
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getContext(),
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CAMERA);

        } else {
            openCamera(CameraUtil.getBackCameraId());
        }
    }

    /**
     * A grant reaches the permission subscription, which then calls openGallery.
     */
    private void checkGalleryPermissions() {
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getContext(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_GALLERY);

        } else {
            openGallery();
        }
    }

    /**
     * When the permission is granted later, the permission subscription starts the recording.
     */
    private void checkAudioPermissions() {
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getContext(),
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_AUDIO);
        } else {
            startRecording();
        }
    }

    private void selectImage(Image image) {
        reportAttachment = new ReportAttachment(ReportAttachment.Type.Image, image.getUri());
        setContentPreview(reportAttachment);
    }

    /**
     * Shows one album's images with a new adapter and its span lookup. The gallery toggles are
     * swapped for a back button and the album name until backBtn restores them.
     */
    private void openAlbum(Album album) {
        folderAdapter = new DevicePhotoAdapter(getContext(), album.getImages());
        photosRecycler.setAdapter(folderAdapter);
        photosLayoutManager.setSpanSizeLookup(folderAdapter.getSpanSizeLookup());

        backBtn.setVisibility(View.VISIBLE);
        folderName.setVisibility(View.VISIBLE);
        folderName.setText(album.getName());
        deviceGalleryBtn.setVisibility(View.GONE);
        foldersBtn.setVisibility(View.GONE);
    }

    @Override
    public void clean() {
        photosRecycler.setAdapter(null);

        deviceFolderAdapter = null;
        devicePhotoAdapter = null;
        folderAdapter = null;

        if (camera != null) {
            camera.closeCamera();
        }

        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }

        fileSubscription.unsubscribe();
        permissionSubscription.unsubscribe();
        photoBus.unsubscribe();

        super.clean();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (camera != null) {
            camera.closeCamera();
        }
        camera = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Emits 0, 1, 2 and so on once a second, starting at once. The tick count drives recLength and
     * the camera timer. While audio is recording the audio timer shows the tick count; otherwise,
     * if a player exists, it shows the player's position in whole seconds. For example, 4500 ms
     * shows 4.
     */
    private void startTimer() {
        cameraShootBtn.setImageResource(R.drawable.camera_record_btn);
        timerSubscription = Observable.interval(0L, 1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(timestamp -> {
                    recLength = timestamp;
                    cameraTimer.setText(TimeUtil.formatTime(timestamp));
                    if (recorderState == RecorderState.RECORDING) {
                        audioTimer.setText(TimeUtil.formatTime(timestamp));
                    } else {
                        if (mediaPlayer != null) {
                            int position = mediaPlayer.getCurrentPosition();
                            audioTimer.setText(TimeUtil.formatTime(position / 1000));
                        }
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Puts back the capture icon and stops the ticks; the timer labels keep their last values.
     */
    private void stopTimer() {
        cameraShootBtn.setImageResource(R.drawable.camera_capture_btn);
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }

    @Override
    public void onSurfaceAvailable() {
        Log.d(TAG, "onSurfaceAvailable");
        updateTextureMatrix(camera.getFinalPreviewSize().y, camera.getFinalPreviewSize().x);
    }

    @Override
    public void onSurfaceDestroy() {

    }


    /**
     * Deletes the file at audioFilePath. Any error is logged, and the audio timer is reset in
     * every case.
     */
    private void deleteRecordedFile() {
        try {
            File f = new File(audioFilePath);
            f.delete();
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        audioTimer.setText(TimeUtil.formatTime(0L));
    }

    /**
     * Continues the paused player from where it stopped. The timer restarts, but during playback
     * the label shows the player's position rather than the tick count.
     */
    private void resumePlaying() {
        recorderState = RecorderState.PLAYING;
        audioTimer.setText(TimeUtil.formatTime(0L));
        recLength = 0;
        mediaPlayer.start();
        startTimer();
    }

    /**
     * Creates a new player for each playback. The completion listener restores the play icon,
     * stops the timer, releases the player and returns the state to RECORDED. If prepare fails,
     * the state stays PLAYING.
     */
    private void startPlaying() {
        recorderState = RecorderState.PLAYING;
        audioTimer.setText(TimeUtil.formatTime(0L));
        recLength = 0;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setOnCompletionListener(player -> {
                audioRecordBtn.setImageResource(R.drawable.an_record_play);
                stopTimer();
                mediaPlayer.release();
                mediaPlayer = null;
                recorderState = RecorderState.RECORDED;
            });
            mediaPlayer.setDataSource(audioFilePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            startTimer();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }
    }

    /**
     * Pauses instead of stopping, so the same player can continue from PAUSED.
     */
    private void stopPlaying() {
        recorderState = RecorderState.PAUSED;
        mediaPlayer.pause();
        stopTimer();
    }

    /**
     * Records mono AMR-NB into a .3gp file under the DIR_NAME folder, asking for a 44100 Hz sample
     * rate and 96000 bps. If prepare or start throws, the recorder is released and the state
     * returns to PREPARED.
     */
    private void startRecording() {
        String recordPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        try {
            recDir = new File(recordPath + DIR_NAME);
            if (!recDir.exists()) {
                recDir.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        recorderState = RecorderState.RECORDING;
        audioTimer.setText(TimeUtil.formatTime(0L));
        recLength = 0;
        // Example: <external storage>/FenviTor/AudioNow-Record-1500000000000.3gp.
        audioFilePath = recDir.getAbsolutePath() + FILE_NAME + System.currentTimeMillis() + ".3gp";
        mediaRecorder = new MediaRecorder();

        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(96000);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(audioFilePath);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recording = true;

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            startTimer();
        } catch (IOException | RuntimeException e) {
            Log.e(LOG_TAG, "prepare() failed");
            mediaRecorder.release();
            mediaRecorder = null;
            recorderState = RecorderState.PREPARED;
        }
    }

    /**
     * Makes the recording the attachment and shows its length before stopping the recorder. If
     * stop throws, the error is logged and the recorder is still released.
     */
    private void stopRecording() {
        recorderState = RecorderState.RECORDED;
        reportAttachment = new ReportAttachment(ReportAttachment.Type.Audio, Uri.parse(audioFilePath));
        setContentPreview(reportAttachment);
        stopTimer();
        audioLength.setText(TimeUtil.formatTime(recLength));
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, "stop() failed");
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Releases whatever recorder or player exists, deletes the file once any recording has been
     * started, and clears the attachment preview. reportAttachment itself keeps its value.
     */
    private void cancelRecording() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (recording) {
            deleteRecordedFile();
        }
        setContentPreview(null);
    }

    /**
     * Loads the attachment as a bitmap with Glide, which for a video file gives a still frame; a
     * null attachment clears the preview.
     */
    private void setContentPreviewAsFrame(ReportAttachment attachment) {
        if (attachment == null) {
            contentPreview.setImageBitmap(null);
            return;
        }
        GlideApp.with(getContext()).asBitmap().fitCenter().centerCrop().load(attachment.getUri()).into(contentPreview);

    }

    private void setContentPreview(ReportAttachment attachment) {
        if (attachment == null) {
            contentPreview.setImageBitmap(null);
            return;
        }

        GlideManager.getGlide(getContext(), attachment.getUri()).into(contentPreview);
    }


    /**
     * Looks up the DATA column for a content Uri. Returns null when the column is absent or the
     * query returns no rows.
     */
    private String getPathFromMediaUri(Uri contentUri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = getContext().getContentResolver().query(contentUri, projection, null, null, null);
        String filePath = null;
        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (columnIndex >= 0 && cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }


    /**
     * Returns early when the screen is unchanged, which stops repeated taps from reopening the
     * camera or asking for permissions again. Otherwise it hides every pane, shows the chosen one
     * and records it in currentScreen.
     */
    private void switchScreen(Screen screen) {
        if (screen == currentScreen) {
            return;
        }

        galleryPreview.setVisibility(View.GONE);
        audioPreview.setVisibility(View.GONE);
        cameraPreview.setVisibility(View.GONE);
        cameraTimer.setVisibility(View.GONE);

        cameraPreview.setVisibility(View.GONE);
        cameraTimer.setVisibility(View.GONE);

        switch (screen) {
            case CAMERA:
                cameraMode = MODE_PICTURE;
                cameraPreview.setVisibility(View.VISIBLE);
                checkCameraPermissions();
                break;
            case VIDEO:
                cameraMode = MODE_VIDEO;
                cameraTimer.setVisibility(View.VISIBLE);
                cameraPreview.setVisibility(View.VISIBLE);
                checkCameraPermissions();
                break;
            case AUDIO:
                audioPreview.setVisibility(View.VISIBLE);
                // The audio and gallery panes close the camera so it is not held while hidden.
                if (camera != null) {
                    camera.closeCamera();
                }
                break;
            case GALLERY:
                galleryPreview.setVisibility(View.VISIBLE);
                if (camera != null) {
                    camera.closeCamera();
                }
                checkGalleryPermissions();
                break;

            default:
        }

        currentScreen = screen;
    }

    /**
     * An audio attachment switches to the audio pane. An image opens in the full-screen picture
     * view, and a video is played from its Uri in the full-screen player.
     */
    private void showMediaPreview(ReportAttachment attachment) {
        if (attachment == null) {
            return;
        }
        Log.d(TAG, "showMediaPreview " + attachment.getType().name());
        switch (attachment.getType()) {
            case Audio:
                switchScreen(Screen.AUDIO);
                break;
            case Image:
                mediaContentPreview.setVisibility(View.VISIBLE);
                mediaPicturePreview.setVisibility(View.VISIBLE);
                GlideManager.getGlide(getContext(), attachment.getUri()).into(mediaPicturePreview);
                break;
            case Video:
                mediaContentPreview.setVisibility(View.VISIBLE);
                mediaVideoPreview.setVisibility(View.VISIBLE);
                videoPlayer.stop();
                videoPlayer.playStream(attachment.getUri());
                break;

            default:
        }

    }

    @Override
    public boolean onBackPressed() {
        if (inPreviewScreen) {
            inPreviewScreen = false;
            newsPreview.setVisibility(View.GONE);
            contentPreview.setImageDrawable(prevContent.getDrawable());
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}
