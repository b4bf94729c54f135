/*
 * Plays the video whose address arrives in the launching intent's url extra, full screen and with
 * standard media controls. Before playback, an address that matches a fixed host/dir/name/file?
 * shape has its query rewritten. A spinner covers the video until the playback position starts to
 * advance. When playback completes, the app's rate check runs and the activity closes.
 */
package cyvobex.android.phone.LCHApp;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoPlayerActivity extends Activity {
  
  /**
   * Intent extra key that callers use for the video address.
   */
  public static String KEY_URL = "url";
  
  private VideoView mVideoView;
  private ProgressBar mProgressBar;
  /**
   * Spinner-polling task, created once the player is prepared and posted on mHandler, which runs
   * it on the main thread.
   */
  private Runnable mVideoPosRunnable;
  private final Handler mHandler = new Handler();
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The title feature has to be requested before setContentView; together with the fullscreen
    // flag, this gives the video the whole display.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.video_player);
    
    mVideoView = (VideoView)findViewById(R.id.videoPlayerVideoView);
    mProgressBar = (ProgressBar)findViewById(R.id.videoPlayerProgressBar);
    // Bringing the spinner to the front keeps it drawn above the VideoView.
    mProgressBar.bringToFront();
    
    Bundle extras = getIntent().getExtras();
    String url = extras.getString(KEY_URL);
    
    // Without a url there is nothing to play, so the activity closes at once.
    if(url == null) {
      finish();
      return;
    }
    
    String oldUrl = url;
    
    // drop any query parameter whose value is m3u and request http switching
    String regex =
      "(http://[A-Za-z0-9_-]+.[A-Za-z0-9_-]+.[A-Za-z0-9_-]+/[A-Za-z0-9_-]+/)([A-Za-z0-9_-]+)(/[A-Za-z0-9_-]+\\?)(.*)";
    
    Pattern p = Pattern.compile(regex);
    Matcher m = p.matcher(oldUrl);
    
    if(m.find()) {
        String parameters[] = m.group(4).split("&");
        
        StringBuilder sb = new StringBuilder();
        int numAdded = 0;
        
        for(int i = 0; i < parameters.length; i++) {
            String regex2 = "[A-Za-z0-9_-]*=m3u";
            Pattern p2 = Pattern.compile(regex2);
            Matcher m2 = p2.matcher(parameters[i]);
            // find matches anywhere in the parameter, so f=m3u is dropped, and so is a value that
            // only starts with m3u, such as f=m3u8.
            if(m2.find())
                System.out.println("not adding " + parameters[i]);
            else {
                // numAdded only records whether an & is needed before the next kept parameter.
                if(numAdded == 0) {
                    sb.append(parameters[i]);
                    numAdded++;
                } else
                    sb.append("&" + parameters[i]);
            }
        }
        sb.append("&switch=http");
        String newUrl = m.group(1) + m.group(2) + m.group(3) + sb.toString();
        
        System.out.println(m.group(0) + "\n" + newUrl + "\ncool");
        url = newUrl;
        
        Log.i("log_tag","oldUrl: " + oldUrl );
        Log.i("log_tag","newUrl: " + newUrl );
    } else {
        System.out.println("lame");
    }
    
    mVideoView.setMediaController(new MediaController(this));
    mVideoView.setVideoURI(Uri.parse(url));
    mVideoView.setOnPreparedListener(new OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        // hide the spinner once playback has actually started
        mVideoPosRunnable = new Runnable() {
          @Override
          public void run() {
            // Until the position is past zero and the video is playing, the check reposts itself
            // every 100 ms.
            if(mVideoView.getCurrentPosition() > 0 && mVideoView.isPlaying()) {
              mProgressBar.setVisibility(View.GONE);
            } else {
              mHandler.postDelayed(mVideoPosRunnable, 100);
            }
          }
        };
        
        mHandler.postDelayed(mVideoPosRunnable, 0);
      }
    });
    mVideoView.setOnCompletionListener(new OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        LCHApplication.instance.performRateCheck();
        finish();
      }
    });
    mVideoView.start();
  }
  
  @Override
  protected void onDestroy() {
    // stop watching for playback once the player is gone
    mHandler.removeCallbacks(mVideoPosRunnable);
    super.onDestroy();
  }
}
