/*
 * Shows a dialog of platform buttons and turns each tap into an integer code handed to the
 * caller's PlatformListener. Layout inflation and click wiring happen together in onCreate. The
 * click listener fields are filled by their initializers when the object is built, so they already
 * exist when onCreate binds them. The dialog closes itself only on the cancel button, so closing
 * it after a platform is picked is left to whoever receives the code. A separate help button
 * leaves the selection flow and opens an in-app web page whose address comes from a string
 * resource.
 */
package com.iflytek.uvoice.create.output;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.utils.LinkUtil;
import com.uvoice.peiyinsoftware.R;

public class OutputPlatformDialog extends BaseDialog {

    private String title;

    private int              type;

    /**
     * May be null; every platform button checks it first, so with no listener a tap on those
     * buttons does nothing at all.
     */
    private PlatformListener listener;

    private Activity         activity;

    /**
     * The context is cast to Activity here, so passing any other Context, such as an application
     * context, throws ClassCastException at construction rather than later.
     */
    public OutputPlatformDialog(Context context, String title, int type, PlatformListener listener) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.type = type;
        this.activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.output_platform_dialog);
        // Each platform button gets its own listener carrying a fixed code: btn_send_by_phone
        // reports 4, btn_send_by_qq 1, btn_send_by_wx 2 and btn_send_by_pc 3; none of these taps
        // dismisses the dialog.
        findViewById(R.id.btn_send_by_phone).setOnClickListener(phoneListener);
        findViewById(R.id.btn_send_by_qq).setOnClickListener(qqListener);
        findViewById(R.id.btn_send_by_wx).setOnClickListener(wxListener);
        findViewById(R.id.btn_send_by_pc).setOnClickListener(pcListener);
        findViewById(R.id.btn_help).setOnClickListener(helpListener);
        findViewById(R.id.btn_cancel).setOnClickListener(cancelListener);

    }

    /**
     * Reports code 4 and leaves the dialog open, as the other three platform listeners also do
     * with their own codes.
     */
    private View.OnClickListener phoneListener = new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       if (listener != null) {
                                                           listener.onPlatformSelected(4);
                                                       }
                                                   }
                                               };

    private View.OnClickListener        qqListener    = new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              if (listener != null) {
                                                                  listener.onPlatformSelected(1);
                                                              }
                                                          }
                                                      };

    private View.OnClickListener        wxListener    = new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              if (listener != null) {
                                                                  listener.onPlatformSelected(2);
                                                              }
                                                          }
                                                      };

    private View.OnClickListener        pcListener    = new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              if (listener != null) {
                                                                  listener.onPlatformSelected(3);
                                                              }
                                                          }
                                                      };

    /**
     * open the web page for help function
     */
    private final View.OnClickListener  helpListener  = new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              // Builds the help intent from the tapped view's
                                                              // context: link_url is LinkUtil.buildUrl applied to
                                                              // a string resource, title comes from another
                                                              // resource, and a right_action of 2 plus a fixed
                                                              // right-side label are added; the dialog stays open
                                                              // behind the started activity.
                                                              Context context = v.getContext();
                                                              Intent intent = new Intent(context, CommonH5Activity.class);
                                                              intent.putExtra("link_url",
                                                                      LinkUtil.buildUrl(context.getString(R.string.help_url_export), getContext()));
                                                              intent.putExtra("title", context.getString(R.string.export_help));
                                                              intent.putExtra("right_action", 2);
                                                              intent.putExtra("righttv_text", "反馈");

                                                              context.startActivity(intent);
                                                          }
                                                      };

    private final View.OnClickListener  cancelListener= new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              // Cancel is the only button that closes this dialog
                                                              // by itself; platform selection does not.
                                                              dismiss();
                                                          }
                                                      };

    /**
     * Receives the integer code of the tapped platform button; the values 1 to 4 are fixed in this
     * class's click listeners.
     */
    public interface PlatformListener {
        void onPlatformSelected(int platform);
    }
}
