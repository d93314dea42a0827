/*
 * Lets the user trim a video, lay picked photos over it as draggable stickers with faded edges,
 * and burn them into a new MP4 with FFmpeg. onCreate loads the video from the "path" extra into
 * the VideoView, timeline and metadata retriever, then wires the controls. Once the player is
 * prepared, onVideoPrepared sets the trim range that the range bar, the top seek bar and the play
 * loop share through mDuration, mStartPosition and mEndPosition. A photo goes from the gallery to
 * the crop screen and then to addImage, which stores it in the STULGHT_Util arrays at the
 * sticker's index in mViews. Saving snapshots frame1 to a PNG, runs ProcessVideo after a delay,
 * and on FFmpeg success opens the result screen with the output path.
 */
package com.rallador.videopephotosetphotoonvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.STULGHT.MultiTouch.STULGHT_MultiTouchListener;
import com.STULGHT.interfaces.STULGHT_OnK4LVideoListener;
import com.STULGHT.interfaces.STULGHT_OnProgressVideoListener;
import com.STULGHT.interfaces.STULGHT_OnRangeSeekBarListener;
import com.STULGHT.interfaces.STULGHT_OnTrimVideoListener;
import com.STULGHT.view.STULGHT_ProgressBarView;
import com.STULGHT.view.STULGHT_RangeSeekBarView;
import com.STULGHT.view.STULGHT_TimeLineView;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own trim and video listener, but the interface callbacks near the end are left
 * empty.
 */
public class STULGHT_video_editor extends Activity implements STULGHT_OnTrimVideoListener, STULGHT_OnK4LVideoListener {

    ImageView btnvideo, btnphoto,btn_trans;
    /**
     * Reassigned to the selected sticker each time either slider moves; static so the static
     * helpers and the slider handlers share it.
     */
    public static ImageView img;
    ImageButton btnback,btnsave,play_orig;
    VideoView video;
    /**
     * The currently selected sticker, set by currentView; the sliders cast it to ImageView and
     * edit it.
     */
    static View view;
    /**
     * Video length as text. onVideoPrepared overwrites it with the millisecond count, e.g.
     * "12000", and saving uses it when the trim range rounds to zero.
     */
    String duration_orig;
    /**
     * Absolute path of the video being edited; it is replaced when another video is picked and is
     * passed to FFmpeg as the first input.
     */
    public static String path;
    ProgressDialog dialog;
    public static Bitmap temp_bmp;
    /**
     * Static so currentView can load a sticker's saved values into them.
     */
    static SeekBar sb_alpha, sb_border;
    FrameLayout frame,frame1;
    int vw, vh;
    /**
     * start and duration hold seconds as text for the FFmpeg -ss and -t options; outputPath is
     * where ProcessVideo writes the result.
     */
    String start, duration, outputPath,duration_crop;
    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
    public static RelativeLayout layout,layout_trans;
    /**
     * Next free slot in STULGHT_Util.bm and maskbit; it grows by one per added sticker and is only
     * ever incremented in this activity.
     */
    int imageIndex = 0;
    /**
     * First frame of the video; its width and height set the size the overlay PNG is scaled to in
     * the FFmpeg filter.
     */
    Bitmap bmp1, bmpmeasure;
    FFmpeg ffmpeg;
    boolean check_photo = false;
    /**
     * Stickers in the order they were added. A sticker's index here is the pos used for bm,
     * seek_border and seek_alpha.
     */
    private static ArrayList<View> mViews;
    int[] location = new int[2];
    Boolean editor_Sticker = false;

    private STULGHT_TimeLineView mTimeLineView;
    /**
     * Set to the player duration times 1000 when prepared, so setSeekBarPosition compares
     * mDuration against a value a thousand times larger.
     */
    private int mMaxDuration;
    /**
     * Index 0 drives updateVideoProgress and index 1 is the progress indicator view;
     * notifyProgressUpdate(false) relies on this order.
     */
    private List<STULGHT_OnProgressVideoListener> mListeners;
    private STULGHT_RangeSeekBarView mRangeSeekBarView;
    private SeekBar mHolderTopView;
    private STULGHT_ProgressBarView mVideoProgressIndicator;
    /**
     * Index in mViews of the selected sticker; the sliders use it to index bm, seek_alpha and
     * seek_border.
     */
    static int pos;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stulght_video_editor);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only position is restored; the trim range and the stickers are rebuilt from scratch.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
        }


        // Cleared so the transparency and save buttons refuse to act until a new photo is added.
        STULGHT_Util.bmpsticker = null;
        btnvideo = (ImageView) findViewById(R.id.btn_video);
        frame=(FrameLayout)findViewById(R.id.frame_orig);
        frame1=(FrameLayout)findViewById(R.id.frame1);
        video = (VideoView) findViewById(R.id.video);
        btnphoto = (ImageView) findViewById(R.id.btn_photo);
        btnback = (ImageButton) findViewById(R.id.btnback11);
        btnsave= (ImageButton) findViewById(R.id.btnsave);
        mTimeLineView = findViewById(R.id.timeLineView);
        mHolderTopView = findViewById(R.id.handlerTop);
        btn_trans=(ImageView)findViewById(R.id.btn_trans);
        play_orig=(ImageButton)findViewById(R.id.play_orig);
        layout_trans =(RelativeLayout)findViewById(R.id.layout_trans);
        layout =(RelativeLayout)findViewById(R.id.layout);
        sb_alpha = (SeekBar) findViewById(R.id.seekBar11);
        sb_border = (SeekBar)findViewById(R.id.seekBar21);

        mVideoProgressIndicator = findViewById(R.id.timeVideoView);
        mRangeSeekBarView = findViewById(R.id.timeLineBar);

        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        // The FFmpeg binary is loaded here, once per activity, before any save can execute a
        // command.
        loadFFMpegBinary();
        // A fresh list per activity instance; because it is static, currentView shares it.
        mViews = new ArrayList<>();
        if (check_photo == false) {
            // getExtras must return a bundle here, and the caller passes the video's file path
            // under "path".
            path = getIntent().getExtras().getString("path");
        }


        videoPlayerState.setStart(0);
        video.setVideoPath(path);
        // Positions the player 100 ms in, the same spot onCompletion returns to.
        video.seekTo(100);
        // onVideoPrepared later replaces this value with the prepared length.
        duration_orig = video.getDuration()+"";
        mTimeLineView.setVideo(Uri.parse(path));
        // The retriever reads the same file synchronously, giving the first frame for overlay
        // sizing and the stored width and height.
        mediaMetadataRetriever.setDataSource(path);
        bmpmeasure = mediaMetadataRetriever.getFrameAtTime();
        vw=Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        vh=Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        // setUpListeners creates mListeners, which notifyProgressUpdate reads, so it must run
        // before playback can start.
        setUpListeners();
        setUpMargins();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);

    // implement bottom control properties
        btnvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_trans.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                startActivityForResult(Intent.createChooser(intent, "Select Video"), 111);
            }
        });

        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // mMaxDuration must be set before onVideoPrepared, whose setSeekBarPosition
                // compares against it. E.g. a 12000 ms video gives 12000000.
                mMaxDuration = video.getDuration() * 1000;
                onVideoPrepared(mp);
            }
        });

        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                video.seekTo(100);
            }
        });

        btnphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_trans.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);

                // Marks that a photo was chosen; request 999 leads onActivityResult to the crop
                // screen.
                check_photo = true;
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 999);
            }
        });


        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btn_trans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Works only after a sticker exists. Setting the progress fires the slider
                // listeners, so the selected sticker takes the global values STULGHT_Util.alph and
                // bordr before the panels toggle.
                if(STULGHT_Util.bmpsticker!=null){

                    sb_alpha.setProgress(STULGHT_Util.alph);
                    sb_border.setProgress(STULGHT_Util.bordr);

                    layout.setVisibility(View.GONE);

                    if (layout_trans.getVisibility() == View.GONE) {
                        layout_trans.setVisibility(View.VISIBLE);
                    } else {
                        layout_trans.setVisibility(View.GONE);
                        layout.setVisibility(View.VISIBLE);

                    }

                }else {
                    Toast.makeText(getApplicationContext(),"Add Photo In Video...",Toast.LENGTH_LONG).show();
                }
            }
        });



        sb_alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                img = (ImageView) view;

                // The scale puts full opacity at 75, so progress 50 gives about 0.67.
                float alpha = progress / 75f;


                if (img != null) {


                // Progress 0 and 1 are ignored, so this slider never makes the sticker fully
                // transparent, and the stored value keeps the last larger setting.
                if(progress > 1){
                    img.setAlpha(alpha);


                    STULGHT_Util.seek_alpha[pos]=progress;
                }


                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        sb_border.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress must stay above 1 because it becomes the blur radius. The blur always
            // starts again from the unblurred original in bm[pos], so repeated moves do not stack.
            if(progress > 1){
                img = (ImageView) view;
                Bitmap bitmap = blurImage(STULGHT_Util.bm[pos], progress);

                if (img != null) {
                    img.setImageBitmap(bitmap);
                    STULGHT_Util.seek_border[pos] = progress;
                }
            }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The secondary progress marks the value at the last release.
                sb_border.setSecondaryProgress(sb_border.getProgress());
            }
        });





        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed, which also opens the main screen.
                onBackPressed();
            }
        });


        play_orig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play_orig.setVisibility(View.GONE);
                onClickVideoPlayPause();
            }
        });


         // Replaces the identical listener installed in setUpListeners, because a SeekBar keeps
         // only one change listener.
         mHolderTopView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is per mille of the length: with mDuration 12000, progress 500 maps to
                // 6000 ms. A drag outside the trim range snaps back to the nearest end.
                int duration = (int) ((mDuration * progress) / 1000L);
                if (fromUser) {
                    if (duration < mStartPosition) {
                        setProgressBarPosition(mStartPosition);
                        duration = mStartPosition;
                    } else if (duration > mEndPosition) {
                        setProgressBarPosition(mEndPosition);
                        duration = mEndPosition;
                    }
                    setTimeVideo(duration);
                }
            }

             @Override
             public void onStartTrackingTouch(SeekBar seekBar) {
                 // Playback pauses while dragging, and only the progress indicator is refreshed,
                 // not updateVideoProgress.
                 video.pause();
                 notifyProgressUpdate(false);
             }

             @Override
             public void onStopTrackingTouch(SeekBar seekBar) {
                 video.pause();
                 // The player seeks to the released spot using the same per-mille mapping.
                 int duration = (int) ((mDuration * seekBar.getProgress()) / 1000L);
                 video.seekTo(duration);
                 setTimeVideo(duration);
                 notifyProgressUpdate(false);
             }
         });




       btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Math.ceil rounds up to whole seconds, so the string always ends in ".0". E.g.
               // 2500 ms gives "3.0", which the command passes to -ss as seconds.
               start=""+Math.ceil(mStartPosition / 1000.0);

                // Only an empty range yields "0.0", which falls back to duration_orig.
                // E.g. a 12800 ms range gives "13.0".
                duration_crop= Math.ceil((mEndPosition - mStartPosition) / 1000.0)+"";

                // A zero range falls back to the whole length; otherwise the rounded range is
                // used.
                if(duration_crop.equalsIgnoreCase("0.0")){
                    duration=duration_orig;
                }else {
                    duration=duration_crop;
                }
                if(duration.equalsIgnoreCase("0.0")){
                    duration="30";
                }

                // Saving needs at least one sticker.
                if (STULGHT_Util.bmpsticker != null) {


                    // The overlay snapshot must be written before ProcessVideo runs, because the
                    // command reads the file field that saveImage sets.
                    saveImage(getBitmapFromView(frame1));
                    // This dialog covers the 5000 ms wait. ProcessVideo shows its own dialog in
                    // onPreExecute before this one is dismissed.
                    pd=new ProgressDialog(STULGHT_video_editor.this);
                    pd.setInverseBackgroundForced(true);
                    pd.setMessage("Progress......");
                    pd.setCanceledOnTouchOutside(false);
                    pd.setCancelable(false);
                    pd.show();

                    // The delayed message defers ProcessVideo by 5000 ms after the snapshot is
                    // written.
                    final Handler handler =new Handler(){
                        @Override
                        public void handleMessage(Message msg) {

                           ProcessVideo processVideo =new ProcessVideo();
                            processVideo.execute();
                            pd.dismiss();
                        }
                    };
                    Message msg=new Message();
                    handler.sendMessageDelayed(msg,5000);

                }else {
                    Toast.makeText(getApplicationContext(),"Add Photo In Video...",Toast.LENGTH_LONG).show();
                }

            }
        });

    }





    /**
     * Returns a copy of sentBitmap whose edges fade out. A rectangle inset by radius is drawn with
     * a blur mask, then SRC_IN keeps source pixels only where that mask has alpha. radius must be
     * positive, since BlurMaskFilter rejects zero. addImage passes 30, and the border slider passes
     * its progress.
     */
    public static Bitmap blurImage(Bitmap sentBitmap, int radius) {

        Bitmap bitmap = Bitmap.createBitmap(sentBitmap.getWidth(), sentBitmap.getHeight(), sentBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        Path path = new Path();
        path.moveTo(radius, radius);
        path.lineTo(canvas.getWidth() - radius, radius);
        path.lineTo(canvas.getWidth() - radius, canvas.getHeight() - radius);
        path.lineTo(radius, canvas.getHeight() - radius);
        path.lineTo(radius, radius);
        path.close();
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sentBitmap, 0.2f, 0.2f, paint);
        return bitmap;
    }

    /**
     * The view must already have a non-zero size, since Bitmap.createBitmap rejects a zero width
     * or height. The background is drawn first, then the view with its children, so areas without
     * a background stay transparent in the overlay.
     */
    public static Bitmap getBitmapFromView(FrameLayout view) {

        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.TRANSPARENT);
        view.draw(canvas);
        return returnedBitmap;
    }





    /**
     * Builds mListeners in a fixed order, makes a confirmed single tap on the video toggle
     * playback, and connects the range bar to onSeekThumbs and to the progress indicator.
     */
    private void setUpListeners() {

        mListeners = new ArrayList<>();
        mListeners.add(new STULGHT_OnProgressVideoListener() {
            @Override
            public void updateProgress(int time, int max, float scale) {
                updateVideoProgress(time);
            }
        });
        mListeners.add(mVideoProgressIndicator);

      final GestureDetector gestureDetector = new GestureDetector(STULGHT_video_editor.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClickVideoPlayPause();
                return true;
            }
        });

      video.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, @NonNull MotionEvent event) {
              gestureDetector.onTouchEvent(event);
              // Returning true consumes every touch, so the VideoView's own touch handling does
              // not run.
              return true;
          }
      });


       mRangeSeekBarView.addOnRangeSeekBarListener(new STULGHT_OnRangeSeekBarListener() {
            @Override
            public void onCreate(STULGHT_RangeSeekBarView rangeSeekBarView, int index, float value) {
                // Do nothing
            }

            @Override
            public void onSeek(STULGHT_RangeSeekBarView rangeSeekBarView, int index, float value) {
                onSeekThumbs(index, value);

            }

            @Override
            public void onSeekStart(STULGHT_RangeSeekBarView rangeSeekBarView, int index, float value) {
                // Do nothing
            }

            @Override
            public void onSeekStop(STULGHT_RangeSeekBarView rangeSeekBarView, int index, float value) {
                video.pause();
            }
        });

        mRangeSeekBarView.addOnRangeSeekBarListener(mVideoProgressIndicator);


        // onCreate later replaces this listener with an identical one; the mapping is described
        // there.
        mHolderTopView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int duration = (int) ((mDuration * progress) / 1000L);
                if (fromUser) {
                    if (duration < mStartPosition) {
                        setProgressBarPosition(mStartPosition);
                        duration = mStartPosition;
                    } else if (duration > mEndPosition) {
                        setProgressBarPosition(mEndPosition);
                        duration = mEndPosition;
                    }
                    setTimeVideo(duration);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                video.pause();
                notifyProgressUpdate(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                video.pause();
                int duration = (int) ((mDuration * seekBar.getProgress()) / 1000L);
                video.seekTo(duration);
                setTimeVideo(duration);
                notifyProgressUpdate(false);
            }
        });
    }

    /**
     * value is a percentage: with mDuration 12000, the left thumb at 25 sets mStartPosition to
     * 3000 and seeks there, while the right thumb only moves mEndPosition. In both cases the top
     * bar is then put back at the start.
     */
    private void onSeekThumbs(int index, float value) {
        switch (index) {
            // left thumb
            case 0: {
                mStartPosition = (int) ((mDuration * value) / 100L);
                video.seekTo(mStartPosition);
                break;
            }
            // right thumb
            case 1: {
                mEndPosition = (int) ((mDuration * value) / 100L);
                break;
            }
        }
        setProgressBarPosition(mStartPosition);

        setTimeFrames();
        // mTimeVideo holds the selected length in milliseconds.
        mTimeVideo = mEndPosition - mStartPosition;

    }

    /**
     * Called on each polling tick through listener 0.
     */
    private void updateVideoProgress(int time) {
        Toast.makeText(getApplicationContext(),"0"+time,Toast.LENGTH_LONG).show();
        if (video == null) {
            return;
        }

        // Reaching the right thumb pauses playback and flags the next play to restart from
        // mStartPosition.
        if (time >= mEndPosition) {
            video.pause();
            mResetSeekBar = true;
            return;
        }

        if (mHolderTopView != null) {
            setProgressBarPosition(time);
        }
        setTimeVideo(time);
    }

    /**
     * Each start removes any pending progressUpdate before posting a new one, so only one polling
     * loop runs. The first play also restarts from mStartPosition, because mResetSeekBar begins
     * true.
     */
    private void onClickVideoPlayPause() {
        if (video.isPlaying()) {
            video.pause();
            play_orig.setVisibility(View.VISIBLE);
        } else {
            play_orig.setVisibility(View.GONE);
            if (mResetSeekBar) {
                mResetSeekBar = false;
                video.seekTo(mStartPosition);
            }
            video.start();
            handler.removeCallbacks(progressUpdate);
            handler.post(progressUpdate);
        }
    }

    /** Sends the position to the progress listeners and runs again while the video plays. */
    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            notifyProgressUpdate(true);
            // The loop ends on its own once playback stops, and the next start posts it again.
            if (video.isPlaying()) {
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Lines the three strips up with the range bar's thumbs. The timeline and progress view are
     * inset by one thumb width, and the top seek bar by that width minus half its own thumb so the
     * thumb centres match. E.g. a 40 px range thumb and a 30 px seek thumb give 40 and 25.
     */
    @SuppressLint("NewApi")
    private void setUpMargins() {
        int marge = mRangeSeekBarView.getThumbs().get(0).getWidthBitmap();
        int widthSeek = mHolderTopView.getThumb().getMinimumWidth() / 2;
        int marginLeftThumb = marge - widthSeek;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHolderTopView.getLayoutParams();
        lp.setMargins(marginLeftThumb, 0, marginLeftThumb, 0);
        mHolderTopView.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) mTimeLineView.getLayoutParams();
        lp.setMargins(marge, 0, marge, 0);
        mTimeLineView.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) mVideoProgressIndicator.getLayoutParams();
        lp.setMargins(marge, 0, marge, 0);
        mVideoProgressIndicator.setLayoutParams(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three requests chain here: 999 (photo picked) opens the crop screen as request 10, 10
        // adds the cropped sticker, and 111 swaps in a new video. Results that are not RESULT_OK
        // are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 10:
                    video.start();

                    // The sticker is read from STULGHT_Util.bmpsticker, and nothing is added if it
                    // is null.
                    if (STULGHT_Util.bmpsticker != null) {
                        bmp1 = STULGHT_Util.bmpsticker;

                        // bm and maskbit are filled at imageIndex, and addImage appends to mViews
                        // in step. So imageIndex equals the sticker's index in mViews, which
                        // becomes the pos later used to read bm.
                        STULGHT_Util.bm[imageIndex] = bmp1;
                        STULGHT_Util.maskbit[imageIndex] = bmp1;
                        imageIndex++;
                       addImage();
                    }
                    break;
                case 111:
                    Uri selectedVideoUri = data.getData();
                    selectedVideoUri.getPath();
                    String selectedVideoPathviaGallery = getPath(selectedVideoUri);
                    // getPath returns null when the query gives no cursor, and then the current
                    // video stays.
                    if (selectedVideoPathviaGallery != null) {
                        path = selectedVideoPathviaGallery;

                        // The reload runs 500 ms later: the timeline gets the screen width and the
                        // new file, and the retriever takes a fresh first frame for overlay
                        // sizing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                DisplayMetrics displaymetrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                int height = displaymetrics.heightPixels;
                                int width = displaymetrics.widthPixels;
                                mTimeLineView.recall(width);
                                videoPlayerState.setStart(0);
                                video.setVideoPath(path);
                                video.seekTo(100);
                                duration_orig = video.getDuration()+"";
                                mTimeLineView.setVideo(Uri.parse(path));
                                mediaMetadataRetriever.setDataSource(path);
                                bmpmeasure = mediaMetadataRetriever.getFrameAtTime();
                            }
                        }, 500);
                        // The prepared listener is set again so that the new video also resets the
                        // trim range through onVideoPrepared.
                        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mMaxDuration = video.getDuration() * 1000;
                                onVideoPrepared(mp);
                            }
                        });
                    }
                    break;
                case 999:
                    check_photo = true;
                    // The picked image goes to the crop screen through its static field, and the
                    // crop result comes back as request 10.
                    STULGHT_crop_image.selectedImageUri = data.getData();
                    Intent i = new Intent(STULGHT_video_editor.this, STULGHT_crop_image.class);
                    startActivityForResult(i, 10);
                    break;
            }
        }
    }

    /**
     * Shows the newest sticker with faded edges (radius 30), makes it draggable with the
     * multi-touch listener, appends it to mViews and selects it. The VideoView must already be
     * laid out, or frame1 gets a zero size.
     */
    private void addImage() {


        ImageView img1=new ImageView(this);
        bmp1 = STULGHT_Util.bmpsticker;
        img1.setImageBitmap(blurImage(bmp1,30));
        // ImageView.setAlpha(int) takes 0 to 255, so 230 is about 90% opaque.
        img1.setAlpha(230);

        img1.setOnTouchListener(new STULGHT_MultiTouchListener());
        FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(video.getWidth(), video.getHeight());

        params.gravity=Gravity.CENTER;

        // frame1 is resized to the VideoView's current size and centred, so the later snapshot
        // covers the same area as the video on screen.
        frame1.setLayoutParams(params);
        frame1.addView(img1);

        mViews.add(img1);
        // Must follow mViews.add, because currentView looks the view up there to find pos.
        currentView(img1);


    }

    /**
     * v must already be in mViews, because its index becomes pos, which selects the per-sticker
     * slider values. Entries not yet set in seek_alpha or seek_border start their slider at 50.
     */
    public static void currentView(View v) {
        view = v;
        pos = mViews.indexOf(view);
        if (STULGHT_Util.seek_alpha[pos] != null) {
            sb_alpha.setProgress(STULGHT_Util.seek_alpha[pos]);
        } else {
            sb_alpha.setProgress(50);
        }
        if (STULGHT_Util.seek_border[pos] != null) {
            sb_border.setProgress(STULGHT_Util.seek_border[pos]);
        } else {
            sb_border.setProgress(50);
        }
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column of the first row;
     * it returns null only when the query gives no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String data = cursor.getString(column_index);
            cursor.close();
            return data;
        } else
            return null;
    }

    /**
     * Order matters here: mDuration must be set before setSeekBarPosition and
     * setProgressBarPosition divide by it, and the trim range is set before the player is sent to
     * 0.
     */
    private void onVideoPrepared(@NonNull MediaPlayer mp) {
        mDuration = video.getDuration();
        duration_orig = mDuration+"";
        setSeekBarPosition();
        video.seekTo(0);
        setTimeFrames();
        setTimeVideo(0);
        if (mOnK4LVideoListener != null) {
            mOnK4LVideoListener.onVideoPrepared();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 1000);
    }

    /**
     * Callbacks of the two implemented listener interfaces; this activity gives them no behaviour.
     */
    @Override
    public void onError(String message) {

    }

    @Override
    public void getResult(Uri uri) {

    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void onTrimStarted() {

    }

    @Override
    public void onVideoPrepared() {

    }

    Bitmap selectedImage = null;
    String imgpath = null, imgX = null, imgY = null;
    ProgressDialog pd=null;


    /**
     * Shows a dialog, builds the FFmpeg command and starts it. onPostExecute does nothing, so the
     * FFmpeg callbacks close the dialog.
     */
    public class ProcessVideo extends AsyncTask<Integer, Integer, List<String>> {

        String[] args;
        String imgDir;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(STULGHT_video_editor.this);
            dialog.setMessage("Progress......");
            dialog.setCancelable(false);
            dialog.show();
        }

        @SuppressLint({"SdCardPath", "NewApi"})
        @Override
        protected List<String> doInBackground(Integer... aint) {

            // Output goes to a folder named after the app under external storage, with a
            // timestamped name so earlier saves are kept.
            outputPath = Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_name)+"/video_" + System.currentTimeMillis() + ".mp4";
            new File(outputPath).getParentFile().mkdirs();



          DisplayMetrics displaymetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            // Input 0 is the video, trimmed by -ss and -t in seconds. Input 1 is the overlay PNG,
            // scaled to the first frame's width and height and laid over the video stream. The
            // output is H.264 and AAC at 30 frames per second, and -y overwrites any file with the
            // same name.
            String[] command = {"-y", "-ss", start, "-t", duration, "-i", path, "-i", file.toString(),
                    "-filter_complex", "[1]scale="+bmpmeasure.getWidth()+":"+bmpmeasure.getHeight()+":-1[b]"+
                    ";[0:v][b]overlay", "-vcodec", "libx264", "-acodec", "aac", "-r", "30", "-t", duration, "-strict", "experimental", "-preset", "ultrafast", outputPath};

            if (command.length != 0) {
           // execute runs asynchronously, so this task returns at once. The dialog is closed later
           // by runnable, once onSuccess fires, or by onFailure.
           STULGHT_video_editor.this.execFFmpegBinary(command);
            } else {
                Toast.makeText(getApplicationContext(), "Command Emty", Toast.LENGTH_LONG).show();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<String> strings) {

        }
    }


    private void setTimeVideo(int position) {
        String seconds = getString(R.string.short_seconds);


    }

    private void setTimeFrames() {
        String seconds = getString(R.string.short_seconds);

    }

    /**
     * With a 12000 ms video mMaxDuration is 12000000, so the else branch selects the whole video,
     * 0 to 12000. The first branch would centre a window mMaxDuration long and set the thumbs as
     * percentages.
     */
    private void setSeekBarPosition() {

        if (mDuration >= mMaxDuration) {
            mStartPosition = mDuration / 2 - mMaxDuration / 2;
            mEndPosition = mDuration / 2 + mMaxDuration / 2;

            mRangeSeekBarView.setThumbValue(0, (mStartPosition * 100) / mDuration);
            mRangeSeekBarView.setThumbValue(1, (mEndPosition * 100) / mDuration);

        } else {
            mStartPosition = 0;
            mEndPosition = mDuration;
        }

        setProgressBarPosition(mStartPosition);
        video.seekTo(mStartPosition);

        mTimeVideo = mDuration;
        mRangeSeekBarView.initMaxWidth();
    }

    /**
     * Maps milliseconds to the top bar's 0 to 1000 scale: 3000 of 12000 gives 250. Skipped while
     * the length is still zero, to avoid dividing by zero.
     */
    private void setProgressBarPosition(int position) {
        if (mDuration > 0) {
            // The 1000L factor makes the product long, so long positions cannot overflow int
            // before the division.
            long pos = 1000L * position / mDuration;
            mHolderTopView.setProgress((int) pos);
        }

    }


    /**
     * Starts true so the first play seeks to the start of the trim range.
     */
    private boolean mResetSeekBar = true;
    private STULGHT_markVideoPlayerState videoPlayerState = new STULGHT_markVideoPlayerState();
    private int mDuration = 0;
    private int mStartPosition = 0;
    private int mEndPosition = 0;
    private int mTimeVideo = 0;
    private int position = 0;
    private STULGHT_OnK4LVideoListener mOnK4LVideoListener;


    /**
     * The third argument is an integer percentage: 3000 of 12000 gives 25. With all false only
     * index 1 is told, so a seek-bar drag does not run updateVideoProgress. Nothing happens while
     * the length is zero.
     */
    void notifyProgressUpdate(boolean all) {
        if (mDuration == 0) return;
        int position = video.getCurrentPosition();
        if (all) {
            for (STULGHT_OnProgressVideoListener item : mListeners) {
                item.updateProgress(position, mDuration, ((position * 100) / mDuration));
            }
        } else {
            mListeners.get(1).updateProgress(position, mDuration, ((position * 100) / mDuration));
        }
    }

    /**
     * Releases the retriever and closes whichever progress dialog is still open, so none outlives
     * the activity window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        if(pd != null && pd.isShowing()){
            pd.cancel();
        }

    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, and the main screen is then started explicitly.
        super.onBackPressed();
        Intent intent =new Intent(STULGHT_video_editor.this, STULGHT_MainActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Shared by the progress loop and the post-save hand-off; it is created on the main thread
     * together with the activity.
     */
    Handler handler = new Handler();

    /**
     * Runs 2000 ms after FFmpeg succeeds: it closes the dialog, opens the result screen with
     * outputPath, and then ends the process with System.exit(0).
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            dialog.dismiss();
            handler.removeCallbacks(runnable);
            Intent intent =new Intent(STULGHT_video_editor.this, STULGHT_DisplayVideo.class);
            intent.putExtra("video_path", outputPath);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            System.exit(0);

        }
    };

    /**
     * The last overlay PNG written by saveImage; ProcessVideo reads it as FFmpeg's second input.
     */
    private File file;



    /**
     * Writes the bitmap as PNG to overlay_img under external storage with a timestamped name. PNG
     * keeps alpha, which the overlay needs, and ignores the quality value 90. Write errors are
     * only printed, and file still points at the intended path.
     */
    private void saveImage(Bitmap finalBitmap) {


        String root = Environment.getExternalStorageDirectory().getPath() + "/";
        File myDir = new File(root + "overlay_img");
        myDir.mkdirs();
        String fname = "Image-" + System.currentTimeMillis() + ".png";
        file = new File(myDir, fname);
        if (file.exists()) file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }



    /**
     * Loads the bundled FFmpeg binary; success and failure are only logged.
     */
    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    Log.e("Sucess to Load Libarary", "sdsf");
                }

                @Override
                public void onFailure() {
                    Log.e("Fail to Load Libarary", "sdsf");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Log.e("Fail to Load Libarary", e + "");
        }
    }

    /**
     * Only one command can run at a time; if another is already running, the exception is caught
     * and nothing else happens.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.e(" FFMPEG Failed :", s);
                    // Failure closes ProcessVideo's dialog here, while success closes it later
                    // through runnable.
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Save Failed", Toast.LENGTH_LONG).show();
                }

                // Runs once the command has succeeded. The output is handed to the media scanner,
                // then the result screen opens 2000 ms later.
                @Override
                public void onSuccess(String s) {
                    Log.e(" FFMPEG onSuccess :", s);
                    File file = new File(outputPath);

                    // The new file is handed to the media scanner so it appears in media listings.
                    MediaScannerConnection.scanFile(STULGHT_video_editor.this, new String[]{file.getAbsolutePath()}, new String[]{"mp4"}, null);
                    handler.postDelayed(runnable, 2000);
                }

                @Override
                public void onProgress(String s) {
                    Log.e(" FFMPEG onProgress :", s);
                }

                @Override
                public void onStart() {
                    Log.e(" FFMPEG onStart :", "data");
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // do nothing for now
        }
    }

}
