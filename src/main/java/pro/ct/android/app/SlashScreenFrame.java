/*
 * Full-screen overlay that shows either an animated loading image with a percentage or a
 * network-error message with a refresh button, by swapping the visibility of children inflated
 * from frame_slashscreen. Each constructor inflates the same layout through createView.
 * BrowerActivity drives it through setProcessPercent, showNetworkError and the frame's own
 * visibility. The refresh button switches back to the loading view and asks mainActivity to
 * reload.
 */
package pro.ct.android.app;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class SlashScreenFrame extends FrameLayout {
    /**
     * Must be set before the refresh button is tapped, since the click handler calls
     * refreshWebContent on it.
     */
    public BrowerActivity mainActivity;
    public SlashScreenFrame(Context context) {
        super(context);
        createView();

    }

    public SlashScreenFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();

    }

    public SlashScreenFrame(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();

    }
    public void createView() {
        inflate(getContext(), R.layout.frame_slashscreen, this);
        ImageView loadingImage=findViewById(R.id.imgLoading);
        // imgLoading's drawable must be an AnimationDrawable, or this cast throws.
        final AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getDrawable();
        setProcessPercent(0);

        // The start is queued on the view's message queue rather than run during inflation, so the
        // animation begins after the current setup pass.
        post(new Runnable() {
            @Override
            public void run() {
                frameAnimation.start();
            }
        });
        ImageView refresh=findViewById(R.id.imgRefresh);
        refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the loading view before the reload; if the device is still offline,
                // refreshWebContent switches back to the error view.
                showLoading();
                mainActivity.refreshWebContent();
            }
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Stops the frame animation whenever the overlay is hidden, and starts it again when shown.
        if(visibility==View.INVISIBLE){
            ImageView loadingImage=findViewById(R.id.imgLoading);
            final AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getDrawable();
            frameAnimation.stop();
        } else if(visibility==View.VISIBLE){
            ((AnimationDrawable) ((ImageView) findViewById(R.id.imgLoading)).getDrawable()).start();
        }
    }

    public void setProcessPercent(int percent){
        TextView txtPercent = findViewById(R.id.txtProcessPercent);
        // Shows the bare number with a percent sign, for example 42 becomes "42%"; no range check
        // is done.
        txtPercent.setText(percent+"%");

    }

    public void showNetworkError(){
        // Exact inverse of showLoading: the same five children, each with its visibility flipped.
        findViewById(R.id.txtProcessPercent).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgLoading).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgRefresh).setVisibility(View.VISIBLE);
        findViewById(R.id.txtNetworkError1).setVisibility(View.VISIBLE);
        findViewById(R.id.txtNetworkError2).setVisibility(View.VISIBLE);
    }

    public void showLoading(){
        findViewById(R.id.txtProcessPercent).setVisibility(View.VISIBLE);
        findViewById(R.id.imgLoading).setVisibility(View.VISIBLE);
        findViewById(R.id.imgRefresh).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtNetworkError1).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtNetworkError2).setVisibility(View.INVISIBLE);
    }
}
