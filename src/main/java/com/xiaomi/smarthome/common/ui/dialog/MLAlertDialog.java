/*
 * A themed dialog that passes its title, list, custom view and key handling to an
 * MLAlertController, which is tied to the dialog's window and a gravity that defaults to bottom.
 * Builder collects settings into an AlertParams. create() builds the dialog with the default
 * theme, applies those params to the controller and wires up the cancel, key and dismiss
 * callbacks. show() stretches the window to full width after the base show, applies yOffset and
 * raises the soft keyboard when the custom view is an EditText. dismiss() hides the keyboard
 * between the pre-dismiss and post-dismiss callbacks.
 */
package com.xiaomi.smarthome.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.xiaomi.common.R;
import com.xiaomi.pluginbase.XmPluginCommonApi;

import java.util.Timer;
import java.util.TimerTask;

public class MLAlertDialog extends Dialog implements DialogInterface {

    /**
     * Built in the primary constructor and used by every delegating method below; create() applies
     * the builder's params to it before the dialog is shown.
     */
    private MLAlertController controller;

    /**
     * Pixel offset written into the window's y attribute on every show(); it is zero unless the
     * four-argument constructor is used.
     */
    private int yOffset = 0;

    /**
     * Holds the items given to setSingleChoiceItems, copied over by create().
     */
    public CharSequence[] items;


    /**
     * hideInputMethod uses this context to look up the input method service.
     */
    private Context context;


    /**
     * Optional; when it is null, dismiss() skips both callback calls.
     */
    private DismissCallBack dismissCallBack;

    /**
     * getWindow() is usable once super() returns, so the controller can bind to this dialog's
     * window during construction.
     */
    protected MLAlertDialog(Context context, int theme,
                            int gravity, int yOffset) {
        super(context, theme);

        controller = new MLAlertController(context, this, getWindow(), gravity);
        this.context = context;
        this.yOffset = yOffset;
    }

    /**
     * Uses the V5_AlertDialog theme, bottom gravity and no offset, through the two-argument
     * constructor.
     */
    protected MLAlertDialog(Context context) {
        this(context, R.style.V5_AlertDialog);
    }

    protected MLAlertDialog(Context context, int theme) {
        this(context, theme, Gravity.BOTTOM, 0);
    }

    public ListView getListView() {
        return controller.getListView();
    }

    /**
     * Acts only when the controller's custom view is an EditText. The keyboard request runs once,
     * 200 ms after show(), on the Timer's background thread rather than the main thread.
     */
    private void showInputMethod() {
        if (null != controller.getCustomView()
                && controller.getCustomView() instanceof EditText) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, which
                    // hideInputMethod does on dismiss.
                    imm.showSoftInput(controller.getCustomView(),
                            InputMethodManager.SHOW_FORCED);
                    // The one task is done: the timer's thread ends.
                    timer.cancel();
                }
            }, 200);
        }
    }

    /**
     * Runs for any custom view, not only an EditText, and hides the keyboard using that view's
     * window token.
     */
    private void hideInputMethod() {
        if (null != controller.getCustomView()) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(controller.getCustomView()
                    .getWindowToken(), 0);
        }
    }

    /**
     * Order matters: onPreDismiss runs while the dialog is still showing, and the keyboard is
     * hidden while the custom view still has its window token. Only then is the window removed and
     * onPostDismiss called.
     */
    @Override
    public void dismiss() {
        if (null != dismissCallBack) {
            dismissCallBack.onPreDismiss();
        }
        hideInputMethod();
        super.dismiss();
        if (null != dismissCallBack) {
            dismissCallBack.onPostDismiss();
        }
    }

    public void setDismissCallBack(DismissCallBack dismissCallBack) {
        this.dismissCallBack = dismissCallBack;
    }

    /**
     * Sets both the base Dialog title and the controller's title.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        controller.setTitle(title);
    }

    /**
     * The window attributes are set after super.show(), so the MATCH_PARENT width, WRAP_CONTENT
     * height and y offset apply to the window that already exists.
     */
    @Override
    public void show() {
        super.show();

        // 设置高宽
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        // y moves the window away from the gravity
        // edge, which is the bottom by default.
        localLayoutParams.y = yOffset;
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(localLayoutParams);

        // 显示输入框
        showInputMethod();
    }

    /**
     * The platform calls this before the first display, so the params applied in create() are
     * already on the controller when it builds the content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        controller.setupContent();
    }

    /**
     * The controller sees each key first; only keys it does not consume reach the Dialog's default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (controller.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * dismiss call back.
     */
    public interface DismissCallBack {

        /**
         * on pre dismiss.
         */
        void onPreDismiss();

        /**
         * on post dismiss.
         */
        void onPostDismiss();
    }

    /**
     * Each setter writes one field of the shared AlertParams and returns the builder for chaining;
     * nothing reaches a dialog until create().
     */
    public static class Builder {

        /**
         * Created from the builder's context; create() also takes the dialog's context from it.
         */
        private final MLAlertController.AlertParams params;


        private Context context;

        public Builder(Context context) {
            this.context = context;
            params = new MLAlertController.AlertParams(context);
        }

        /**
         * Both setMessage overloads store their text in params.title, while setTitle2 and
         * setTitle3 fill params.message.
         */
        public Builder setMessage(int id) {
            params.title = params.context.getText(id);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.title = message;
            return this;
        }

        public Builder setTitle2(int id) {
            params.message = params.context.getText(id);
            return this;
        }

        public Builder setTitle3(CharSequence title) {
            params.message = title;
            return this;
        }


        public Builder setPositiveButton(int textId,
                                         final OnClickListener listener) {
            params.positiveButtonText = params.context.getText(textId);
            params.positiveButtonListener = listener;
            return this;
        }


        public Builder setPositiveButton(CharSequence text,
                                         final OnClickListener listener) {
            params.positiveButtonText = text;
            params.positiveButtonListener = listener;
            return this;
        }


        public Builder setNegativeButton(int textId,
                                         final OnClickListener listener) {
            params.negativeButtonText = params.context.getText(textId);
            params.negativeButtonListener = listener;
            return this;
        }


        public Builder setNegativeButton(CharSequence text,
                                         final OnClickListener listener) {
            params.negativeButtonText = text;
            params.negativeButtonListener = listener;
            return this;
        }

        /**
         * Drives both setCancelable and cancel-on-outside-touch in create(); when false,
         * outside-touch cancelling is never switched on.
         */
        public Builder setCancelable(boolean flag) {
            params.enabled = flag;
            return this;
        }


        public Builder setOnCancelListener(OnCancelListener cancelListener) {
            params.onCancelListener = cancelListener;
            return this;
        }

        /**
         * Shares params.onItemClickListener with setSingleChoiceItems, so whichever is called
         * later supplies the listener.
         */
        public Builder setAdapter(final ListAdapter adapter,
                                  final OnClickListener listener) {
            params.adapter = adapter;
            params.onItemClickListener = listener;
            return this;
        }

        /**
         * checkedItem is the preselected index, and singleChoice marks the list for the controller
         * as a single-choice list.
         */
        public Builder setSingleChoiceItems(CharSequence items[],
                                            int checkedItem, final OnClickListener listener) {
            params.items = items;
            params.onItemClickListener = listener;
            params.checkedItem = checkedItem;
            params.singleChoice = true;
            return this;
        }

        /**
         * Always uses the one-argument constructor, so the dialog gets the default theme, bottom
         * gravity and a zero yOffset.
         */
        public MLAlertDialog create() {
            final MLAlertDialog dialog = new MLAlertDialog(params.context);
            dialog.items = params.items;
            params.apply(dialog.controller);
            dialog.setCancelable(params.enabled);
            if (params.enabled) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.onCancelListener);
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener);
            }
            dialog.setDismissCallBack(params.dismissCallBack);

            // Any Throwable from the plugin API's animation call is swallowed, so create() still
            // returns the dialog, just without those animations.
            try {
                XmPluginCommonApi.instance().setWindowAnimations(dialog);
            } catch (Throwable e) {
                // ignore
            }
            return dialog;
        }

        /**
         * Sets the same width and height that show() already applied, then returns the dialog,
         * which is now showing.
         */
        public MLAlertDialog show2() {
            final MLAlertDialog dialog = create();
            dialog.show();
            WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
            localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(localLayoutParams);
            return dialog;
        }
    }
}
