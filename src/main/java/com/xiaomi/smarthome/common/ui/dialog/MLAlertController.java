/*
 * Builds and drives the view tree of a custom alert dialog: an AlertParams object copies a
 * builder's settings into an MLAlertController, which keeps them in fields until setupContent
 * inflates the dialog layout and fills its title, message, list, custom and button panels. Button
 * clicks go through one Handler: each click first sends the button's own message and then, unless
 * turned off, a dismiss message to the same handler. Lists are built by AlertParams either as a
 * plain list that replaces the message area or, for a centred dialog, as a layout placed in the
 * custom panel. Setters called after setup update the title, message and icon views that
 * setupContent found.
 */
package com.xiaomi.smarthome.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.pluginbase.LayoutInflaterManager;

import java.lang.ref.WeakReference;

/**
 * Holds a dialog's content settings and binds them to the window's views; the setters and
 * AlertParams.apply are meant to run before setupContent, because most fields are read only while
 * the views are built.
 */
public class MLAlertController {
    private final Context context;
    private final DialogInterface dialogInterface;
    private final Window window;
    private CharSequence title;
    private CharSequence message;
    private ListView listView;
    private View customView;
    /**
     * True only when setViewSpacing supplied padding for the custom view; setView clears it so the
     * layout keeps its default padding.
     */
    private boolean viewSpacingSpecified = false;
    private int viewSpacingLeft;
    private int viewSpacingTop;
    private int viewSpacingRight;
    private int viewSpacingBottom;
    private Button buttonPositive;
    private CharSequence buttonPositiveText;
    private Message buttonPositiveMessage;
    private Button buttonNegative;
    private CharSequence buttonNegativeText;
    private Message buttonNegativeMessage;
    private Button buttonNeutral;
    private CharSequence buttonNeutralText;
    private Message buttonNeutralMessage;
    private ScrollView scrollView;
    /**
     * -1 means no icon resource was ever given, 0 asks for the icon to be hidden, and any positive
     * value is a drawable resource id.
     */
    private int iconId = -1;
    private Drawable iconDrawable;
    /**
     * Row to mark checked and scroll to when the list adapter is bound; -1 leaves every row
     * unchecked.
     */
    private int checkedItem = -1;
    private int multiChoiceLayout;
    private int singleChoiceLayout;
    private int selectItemLayout;

    private TextView titleView;
    private TextView messageView;
    private View customTitleView;

    /**
     * When true, setupView clears the parent panel's background and setupBackground gives each
     * panel a transparent color.
     */
    private boolean transparentBackground = false;

    /**
     * Whether any button click also posts a dismiss message after the button's own message.
     */
    private boolean dismissOnClick = true;
    private boolean transparentOnCustomView = false;
    private boolean forceInverseBackground;
    private ListAdapter listAdapter;
    private int layoutId;
    private int selectDialogLayout;
    private int selectDialogCenterLayout;
    private int gravity;

    /**
     * Shared target for button messages and the dismiss message, so both are handled in the order
     * they were sent.
     */
    private Handler handler;

    /**
     * The handler is created here with the default Handler constructor, so the controller must be
     * built on a thread that has a Looper, normally the UI thread.
     */
    public MLAlertController(Context context, DialogInterface di, Window window, int gravity) {
        this.context = context;
        this.dialogInterface = di;
        this.window = window;
        this.handler = new ButtonHandler(di);

        this.layoutId = R.layout.ml_alert_dialog;
        this.selectDialogLayout = R.layout.ml_select_dialog;
        this.selectDialogCenterLayout = R.layout.ml_select_dialog_center;
        this.multiChoiceLayout = R.layout.ml_select_dialog_multichoice;
        this.singleChoiceLayout = R.layout.ml_select_dialog_singlechoice;
        this.selectItemLayout = R.layout.ml_select_dialog_item;
        this.gravity = gravity;
    }

    /**
     * Walks the view tree depth first, children from last to first, and stops at the first view
     * that reports itself as a text editor.
     */
    static boolean containsTextEditor(View v) {
        if (v.onCheckIsTextEditor())
            return true;
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int i = vg.getChildCount();
            // Pre-decrement reads child indices count-1 down to 0, so a group with no children is
            // never indexed.
            while (i > 0)
                if (containsTextEditor(vg.getChildAt(--i)))
                    return true;
        }
        return false;
    }

    /**
     * Must run once, after all setters: the window feature request has to come before
     * setContentView, and setupView then looks up views that exist only after the layout is set.
     */
    public void setupContent() {
        this.window.requestFeature(Window.FEATURE_NO_TITLE);
        this.window.setGravity(gravity);

        // Keep the input method away unless the custom view holds a text editor
        if (customView == null || !containsTextEditor(customView)) {
            // With FLAG_ALT_FOCUSABLE_IM set the window does not bring up the soft keyboard; it is
            // left unset only when the custom view contains an editable child, so typing there
            // still works.
            this.window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        this.window.setContentView(layoutId);
        this.setupView();
    }

    /**
     * Stores the title for setupTitle and, once that has found the title view, also updates it on
     * screen; titleView is only found when the title was non-empty at setup time.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    public void setCustomTitle(View customTitleView) {
        this.customTitleView = customTitleView;
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    /**
     * Same pattern as setTitle: the text is kept for setupMessage and pushed to the live view only
     * after setup found it.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * Set the view to display in the dialog.
     */
    public void setView(View view) {
        // Clearing viewSpacingSpecified means an earlier setViewSpacing padding is no longer
        // applied, and transparentOnCustomView then has no effect in setupView.
        customView = view;
        viewSpacingSpecified = false;
    }

    public void setTransparentOnCustomView(boolean on) {
        transparentOnCustomView = on;
    }

    /**
     * Set the view to display in the dialog along with the spacing around that
     * view
     */
    public void setViewSpacing(View view, int viewSpacingLeft,
                               int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
        customView = view;
        viewSpacingSpecified = true;
        this.viewSpacingLeft = viewSpacingLeft;
        this.viewSpacingTop = viewSpacingTop;
        this.viewSpacingRight = viewSpacingRight;
        this.viewSpacingBottom = viewSpacingBottom;
    }

    /**
     * Records a button's label and click message; a button whose text is empty is hidden during
     * setupButtons even if a listener was given.
     */
    public void setButton(int whichButton, CharSequence text,
                          DialogInterface.OnClickListener listener, Message msg) {

        if (msg == null && listener != null) {
            // The message's what is the button constant and its obj is the listener, which is
            // exactly what ButtonHandler.handleMessage unpacks; a caller-supplied msg is kept as
            // is and no listener is wrapped.
            msg = handler.obtainMessage(whichButton, listener);
        }

        switch (whichButton) {

            case DialogInterface.BUTTON_POSITIVE:
                buttonPositiveText = text;
                buttonPositiveMessage = msg;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                buttonNegativeText = text;
                buttonNegativeMessage = msg;
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                buttonNeutralText = text;
                buttonNeutralMessage = msg;
                break;

            default:
                // Only the three DialogInterface button constants are accepted; any other value
                // fails at once instead of being dropped silently.
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Set resId to 0 if you don't want an icon.
     *
     * @param resId the resourceId of the drawable to use as the icon or 0 if
     *              you don't want an icon.
     */
    public void setIcon(int resId) {
        // After setup, a positive id replaces the image and 0 hides the icon view; a negative id
        // is only stored and leaves the view unchanged.
        iconId = resId;
        if (iconView != null) {
            if (resId > 0) {
                iconView.setImageResource(iconId);
            } else if (resId == 0) {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null drawable is stored but does not clear an image already on the view.
     */
    public void setIcon(Drawable icon) {
        iconDrawable = icon;
        if ((iconView != null) && (iconDrawable != null)) {
            iconView.setImageDrawable(icon);
        }
    }

    public void setInverseBackground(boolean forceInverseBackground) {
        this.forceInverseBackground = forceInverseBackground;
    }

    public ListView getListView() {
        return listView;
    }

    public View getCustomView() {
        return customView;
    }

    /**
     * The menu key dismisses the dialog only while a visible list is shown; in every case the key
     * event is then offered to the message scroll view, which returns false when that view is
     * missing.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (listView != null && listView.getVisibility() == View.VISIBLE) {
                dialogInterface.dismiss();
            }
        }
        // Lets arrow and page keys scroll long messages, since setupMessage makes the scroll view
        // non-focusable.
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown so the scroll view sees matching key-up events.
        return this.scrollView != null && this.scrollView.executeKeyEvent(event);
    }

    private ImageView iconView;

    /**
     * Fills each panel in turn; the message step runs first because it may move the list into the
     * content panel, and the visibility checks further down depend on what the title, message and
     * custom steps hid.
     */
    private void setupView() {
        LinearLayout contentPanel = (LinearLayout) window.findViewById(R.id.contentPanel);
        setupMessage(contentPanel);
        boolean hasButtons = setupButtons();

        LinearLayout topPanel = (LinearLayout) window.findViewById(R.id.topPanel);
        boolean hasTitle = setupTitle(topPanel);


        View buttonPanel = window.findViewById(R.id.buttonPanel);
        if (!hasButtons) {
            buttonPanel.setVisibility(View.GONE);
        }

        FrameLayout customPanel = (FrameLayout) window.findViewById(R.id.customPanel);
        if (customView != null) {
            FrameLayout customLayout = (FrameLayout) window.findViewById(R.id.custom);
            customLayout.addView(customView);
            if (viewSpacingSpecified) {
                customLayout.setPadding(viewSpacingLeft, viewSpacingTop, viewSpacingRight,
                        viewSpacingBottom);

                if (transparentOnCustomView) {
                    transparentBackground = true;
                }
            }
            // With a list present the custom panel gets no extra weight, so the list takes the
            // remaining height instead of sharing it.
            if (listView != null) {
                ((LinearLayout.LayoutParams) customPanel.getLayoutParams()).weight = 0;
            }
        } else {
            customPanel.setVisibility(View.GONE);
        }

        if (transparentBackground) {
            View parentPanel = window.findViewById(R.id.parentPanel);
            parentPanel.setBackgroundColor(context.getResources()
                    .getColor(android.R.color.transparent));
        }

        // The divider under the title is shown only for the plain list built by createListView; a
        // centred list is stored as the custom view and leaves listView null.
        if (listView != null) {
            window.findViewById(R.id.title_divider_line).setVisibility(View.VISIBLE);
        } else {
            window.findViewById(R.id.title_divider_line).setVisibility(View.GONE);
        }

        // When buttons are the only visible content, the top padding of the button panel is set to
        // its bottom padding so the buttons sit evenly.
        if ((topPanel.getVisibility() == View.GONE)
                && (contentPanel.getVisibility() == View.GONE)
                && (customPanel.getVisibility() == View.GONE)
                && hasButtons) {
            //no title or message
            buttonPanel.setPadding(buttonPanel.getPaddingLeft(),
                    buttonPanel.getPaddingBottom(),
                    buttonPanel.getPaddingRight(),
                    buttonPanel.getPaddingBottom());
        }

        // Also binds the list adapter, so it has to run after the list has been placed by
        // setupMessage.
        setupBackground(topPanel, contentPanel, customPanel, hasButtons, hasTitle, buttonPanel);

        // when both title and message are empty, hide the empty view
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
            // An empty title and an empty message drop the spacer view completely.
            window.findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
        // A message without a title shows a separate spacer instead, presumably to keep the
        // message off the dialog's top edge.
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
            window.findViewById(R.id.empty_view_no_title).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returns false only when no custom title is set and the title text is empty; in that case the
     * whole top panel is hidden.
     */
    private boolean setupTitle(LinearLayout topPanel) {
        boolean hasTitle = true;

        if (customTitleView != null) {
            // Add the custom title view directly to the topPanel layout
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // Index 0 puts the custom title before the built-in title template, which is then
            // hidden.
            topPanel.addView(customTitleView, 0, lp);

            // Hide the title template
            View titleTemplate = window.findViewById(R.id.title_template);
            titleTemplate.setVisibility(View.GONE);
        } else {
            final boolean hasTextTitle = !TextUtils.isEmpty(title);


            iconView = (ImageView) window.findViewById(R.id.icon);
            // Icon choice in order: a positive iconId wins, then a drawable, and only iconId 0
            // hides the icon. For example AlertParams with iconId 0 and a drawable set shows the
            // drawable, because the drawable test comes before the iconId == 0 test.
            if (hasTextTitle) {
                // Display the title if a title is supplied, else hide it
                titleView = (TextView) window.findViewById(R.id.alertTitle);
                titleView.setText(title);

                // Do this last so that if the user has supplied any
                // icons we use them instead
                if (iconId > 0) {
                    // iconView is kept in a field here so later setIcon calls can change the shown
                    // icon.
                    iconView.setImageResource(iconId);
                } else if (iconDrawable != null) {
                    iconView.setImageDrawable(iconDrawable);
                } else if (iconId == 0) {
                    // Apply the padding from the icon to ensure the
                    // title is aligned correctly.
                    titleView.setPadding(iconView.getPaddingLeft(),
                            iconView.getPaddingTop(),
                            iconView.getPaddingRight(),
                            iconView.getPaddingBottom());
                    iconView.setVisibility(View.GONE);
                }
            } else {
                // Hide the title template
                View titleTemplate = window.findViewById(R.id.title_template);
                titleTemplate.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                topPanel.setVisibility(View.GONE);
                hasTitle = false;
            }
        }

        return hasTitle;
    }

    /**
     * The scroll view is made non-focusable so focus goes to buttons or list; key scrolling is
     * instead forwarded through onKeyDown and onKeyUp.
     */
    private void setupMessage(LinearLayout contentPanel) {
        scrollView = (ScrollView) window.findViewById(R.id.scrollView);
        scrollView.setFocusable(false);

        // Text Message
        messageView = (TextView) window.findViewById(R.id.message);
        // A layout without a message view leaves the content panel untouched, including any list.
        if (messageView == null) {
            return;
        }

        // A null message keeps the text view; an empty but non-null message is still set and
        // shown.
        if (message != null) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
            // With no message the text view is removed so the scroll view holds nothing before it
            // is either replaced by the list or hidden.
            scrollView.removeView(messageView);

            if (listView != null) {
                // The plain list takes the scroll view's slot in the content panel, filling it in
                // both directions.
                contentPanel.removeView(window.findViewById(R.id.scrollView));
                contentPanel.addView(listView, new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // Height 0 with weight 1 lets the content panel, and so the list, take all
                // vertical space the other panels leave.
                contentPanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
            } else {
                contentPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires all three buttons, hides those with empty text and returns whether at least one
     * remains visible.
     */
    private boolean setupButtons() {
        boolean hasButtons = true;
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;
        int BIT_BUTTON_NEUTRAL = 4;
        // Each visible button sets one bit, so for example positive plus neutral gives 1 | 4 = 5
        // and no button gives 0.
        int whichButtons = 0;
        buttonPositive = (Button) window.findViewById(R.id.button1);
        // The shared click listener is attached even to hidden buttons; it tells them apart by
        // comparing the clicked view.
        buttonPositive.setOnClickListener(buttonClickListener);

        if (TextUtils.isEmpty(buttonPositiveText)) {
            buttonPositive.setVisibility(View.GONE);
        } else {
            buttonPositive.setText(buttonPositiveText);
            buttonPositive.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
        }

        buttonNegative = (Button) window.findViewById(R.id.button2);
        buttonNegative.setOnClickListener(buttonClickListener);

        if (TextUtils.isEmpty(buttonNegativeText)) {
            buttonNegative.setVisibility(View.GONE);
        } else {
            buttonNegative.setText(buttonNegativeText);
            buttonNegative.setVisibility(View.VISIBLE);

            whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
        }

        buttonNeutral = (Button) window.findViewById(R.id.button3);
        buttonNeutral.setOnClickListener(buttonClickListener);

        if (TextUtils.isEmpty(buttonNeutralText)) {
            buttonNeutral.setVisibility(View.GONE);
        } else {
            buttonNeutral.setText(buttonNeutralText);
            buttonNeutral.setVisibility(View.VISIBLE);

            whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
        }

        // With exactly one visible button that button is centred; for example whichButtons 2
        // centres the negative button, while 3 leaves both buttons in their normal layout.
        if (hasSingleButton(whichButtons)) {
            if (whichButtons == BIT_BUTTON_POSITIVE) {
                centerButton(buttonPositive);
            } else if (whichButtons == BIT_BUTTON_NEGATIVE) {
                centerButton(buttonNegative);
            } else if (whichButtons == BIT_BUTTON_NEUTRAL) {
                centerButton(buttonNeutral);
            }
        }

        if (whichButtons == 0) {
            hasButtons = false;
        }

        return hasButtons;
    }

    /**
     * True only for the values 1, 2 and 4, that is when exactly one of the three button bits is
     * set.
     */
    static private boolean hasSingleButton(int bits) {
        if (bits == 1 || bits == 2 || bits == 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Weight 0.5 keeps the single button from filling the whole row, and the centred background
     * replaces the side-specific one.
     */
    private void centerButton(TextView button) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button
                .getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Changed layout params must be set back on the button for the new weight and gravity to
        // take effect.
        params.weight = 0.5f;
        button.setLayoutParams(params);

        button.setBackgroundResource(R.drawable.dialog_center_button);
    }


    /**
     * When the background is transparent, assigns each visible panel a top, centre, bottom or full
     * background by its position in the stack; afterwards it binds the list adapter whether or not
     * the background is transparent.
     */
    private void setupBackground(LinearLayout topPanel, LinearLayout contentPanel,
                                 View customPanel, boolean hasButtons, boolean hasTitle, View buttonPanel) {
        if (transparentBackground) {
            int fullDark = context.getResources().getColor(android.R.color.transparent);
            int topDark = context.getResources().getColor(android.R.color.transparent);
            int centerDark = context.getResources().getColor(android.R.color.transparent);
            int bottomDark = context.getResources().getColor(android.R.color.transparent);
            int fullBright = context.getResources().getColor(android.R.color.transparent);
            int topBright = context.getResources().getColor(android.R.color.transparent);
            int centerBright = context.getResources().getColor(android.R.color.transparent);
            int bottomBright = context.getResources().getColor(android.R.color.transparent);
            int bottomMedium = context.getResources().getColor(android.R.color.transparent);
            // At most four panels are stacked: title, content, custom and buttons, in that
            // top-to-bottom order; unused slots stay null.
            View[] views = new View[4];
            boolean[] light = new boolean[4];
            View lastView = null;
            boolean lastLight = false;

            // pos counts filled slots, so the views array has no gaps between panels that were
            // added.
            int pos = 0;
            if (hasTitle) {
                views[pos] = topPanel;
                light[pos] = false;
                pos++;
            }

            // A hidden content panel takes no background
            if (contentPanel.getVisibility() == View.GONE) {
                // A hidden content panel is dropped here so it does not take a position in the
                // stack.
                contentPanel = null;
            }
            if (contentPanel != null) {
                views[pos] = contentPanel;
                light[pos] = listView != null;
                pos++;
            }

            if (customPanel != null) {
                views[pos] = customPanel;
                light[pos] = forceInverseBackground;
                pos++;
            }

            // The button panel always comes last, so pos need not be advanced.
            if (hasButtons) {
                views[pos] = buttonPanel;
                light[pos] = true;
            }

            boolean setView = false;
            // Each panel is styled one step late, once the next one is known: the first gets a top
            // background, later ones a centre background, and the last is left for the step after
            // the loop. For title, content and buttons that gives top, centre and bottom.
            for (pos = 0; pos < views.length; pos++) {
                View v = views[pos];
                if (v == null) {
                    continue;
                }

                // setView turns true after the first panel is styled, which is how later panels
                // know they are in the middle.
                if (lastView != null) {
                    if (!setView) {
                        lastView.setBackgroundResource(lastLight ? topBright : topDark);
                    } else {
                        lastView.setBackgroundResource(lastLight ? centerBright : centerDark);
                    }
                    setView = true;
                }
                lastView = v;
                lastLight = light[pos];
            }

            // The last panel gets a bottom background when others sit above it and a full
            // background when it stands alone; a light last panel without buttons uses the medium
            // bottom variant.
            if (lastView != null) {
                if (setView) {
                    lastView.setBackgroundResource(lastLight ? (hasButtons ? bottomBright
                            : bottomMedium)
                            : bottomDark);
                } else {
                    lastView.setBackgroundResource(lastLight ? fullBright : fullDark);
                }
            }
        }


        // Bind the list adapter and restore the checked item
        if ((listView != null) && (listAdapter != null)) {
            // Binding here, after the views are built, means a list from createListView gets its
            // adapter only once setupContent runs; checkedItem is then marked and scrolled into
            // view.
            listView.setAdapter(listAdapter);
            if (checkedItem > -1) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
        }
    }

    /**
     * Copies the stored message rather than sending it, so each click sends a fresh message and
     * the stored one can be reused.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Message m = null;
            // A button whose message is null still triggers the dismiss step below when
            // dismissOnClick is set.
            if (v == buttonPositive && buttonPositiveMessage != null) {
                m = Message.obtain(buttonPositiveMessage);
            } else if (v == buttonNegative && buttonNegativeMessage != null) {
                m = Message.obtain(buttonNegativeMessage);
            } else if (v == buttonNeutral && buttonNeutralMessage != null) {
                m = Message.obtain(buttonNeutralMessage);
            }
            if (m != null) {
                m.sendToTarget();
            }

            // The dismiss message carries the dialog itself, which ButtonHandler casts back and
            // dismisses.
            if (dismissOnClick) {
                // Post a message so we dismiss after the above handlers are executed
                handler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, dialogInterface)
                        .sendToTarget();
            }
        }
    };

    /**
     * Static so it holds no reference to the controller; the dialog is held weakly, so the dialog
     * passed to a listener can be null if it has already been collected.
     */
    private static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the BUTTON{1,2,3} constant
        private static final int MSG_DISMISS_DIALOG = 1;

        /**
         * Only the listener callbacks read this reference; the dismiss case uses the dialog
         * carried in the message.
         */
        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // The three button constants are negative in DialogInterface, so they cannot clash
                // with MSG_DISMISS_DIALOG, which is 1.
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;

                // Any other what value is ignored.
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }


    /**
     * The list type that the select-dialog layouts must inflate to, since the list builders cast
     * the inflated view to it; it adds only the recycleOnMeasure flag.
     */
    public static class RecycleListView extends ListView {
        boolean recycleOnMeasure = true;

        public RecycleListView(Context context) {
            super(context);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public RecycleListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
    }

    /**
     * Mutable bag of builder settings; apply copies them into a controller and builds any list, so
     * all fields should be set before apply is called.
     */
    public static class AlertParams {

        public final Context context;
        public final LayoutInflater inflater;

        public AlertParams(Context context) {
            this.context = context;
            enabled = true;
            // The inflater used for the list layouts comes from LayoutInflaterManager rather than
            // from the context directly.
            inflater = LayoutInflaterManager.getInstance().getLayoutInflater(context);
        }

        public boolean transparentBackground = false;
        /**
         * Defaults to 0, so apply normally calls setIcon(0), which hides the icon unless a
         * drawable or positive id is also given.
         */
        public int iconId = 0;
        public Drawable icon;

        public CharSequence title;
        public CharSequence message;
        public boolean viewSpacingSpecified = false;
        public int viewSpacingLeft;
        public int viewSpacingTop;
        public int viewSpacingRight;
        public int viewSpacingBottom;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener neutralButtonListener;
        public boolean forceInverseBackground;
        public CharSequence[] items;
        public ListAdapter adapter;
        public DialogInterface.OnClickListener onItemClickListener;
        public View customView;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnKeyListener onKeyListener;
        public DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener;
        public boolean singleChoice;
        public boolean multiChoice;
        public boolean recycleOnMeasure = true;

        public String labelColumn;
        public String valueColumn;

        public AdapterView.OnItemSelectedListener itemSelectedListener;
        public OnPrepareListViewListener onPrepareListViewListener;

        public View customTitle;

        public Cursor cursor;
        public boolean[] checkedItems;
        public boolean enabled;
        public boolean dismissOnClick = true;
        public MLAlertDialog.DismissCallBack dismissCallBack;
        public CharSequence listTitle;

        /**
         * Passed to the controller as the row to check; -1 means none.
         */
        public int checkedItem = -1;

        public interface OnPrepareListViewListener {

            /**
             * Called before the ListView is bound to an adapter.
             *
             * @param listView The ListView that will be shown in the dialog.
             */
            void onPrepareListView(ListView listView);
        }

        /**
         * Copies settings in a fixed order; lists are built before the custom view is applied, so
         * an explicit customView replaces the centred list layout that createCenterListView stored
         * as the custom view.
         */
        public void apply(MLAlertController mlAlertController) {
            // A custom title replaces the text title and both icon settings, which are then not
            // passed at all.
            if (customTitle != null) {
                mlAlertController.setCustomTitle(customTitle);
            } else {
                if (title != null) {
                    mlAlertController.setTitle(title);
                }
                if (icon != null) {
                    mlAlertController.setIcon(icon);
                }
                // Runs after the drawable setter, but both values are kept, and setupTitle decides
                // between them.
                if (iconId >= 0) {
                    mlAlertController.setIcon(iconId);
                }

            }
            if (message != null) {
                mlAlertController.setMessage(message);
            }
            if (positiveButtonText != null) {
                mlAlertController.setButton(DialogInterface.BUTTON_POSITIVE,
                        positiveButtonText, positiveButtonListener, null);
            }
            if (negativeButtonText != null) {
                mlAlertController.setButton(DialogInterface.BUTTON_NEGATIVE,
                        negativeButtonText, negativeButtonListener, null);
            }

            if (neutralButtonText != null) {
                mlAlertController.setButton(DialogInterface.BUTTON_NEUTRAL,
                        neutralButtonText, neutralButtonListener, null);
            }
            if (forceInverseBackground) {
                mlAlertController.setInverseBackground(true);
            }

            // Cleared before building lists so only createCenterListView turns it on;
            // setTransparentOnCustomView at the end controls the custom-view case.
            mlAlertController.transparentBackground = false;
            // For a list, the client can either supply an array of items or an
            // adapter or a cursor
            if ((items != null) || (cursor != null) || (adapter != null)) {
                // A controller created with centre gravity gets the list inside a custom layout;
                // every other gravity gets the plain list in the content panel.
                if (mlAlertController.gravity == Gravity.CENTER) {
                    createCenterListView(mlAlertController);
                } else {
                    createListView(mlAlertController);
                }

            }

            // Replaces any custom view a centred list stored earlier, and setView also drops the
            // spacing flag.
            if (customView != null) {
                if (viewSpacingSpecified) {
                    mlAlertController.setViewSpacing(customView,
                            viewSpacingLeft, viewSpacingTop, viewSpacingRight,
                            viewSpacingBottom);
                } else
                    mlAlertController.setView(customView);
            }
            // Button dismissal and transparency are always copied, even when left at their
            // defaults.
            mlAlertController.setDismissOnClick(dismissOnClick);
            mlAlertController.setTransparentOnCustomView(transparentBackground);
        }


        /**
         * Inflates the centred select layout, fills its list straight away and hands the whole
         * layout to the controller as its custom view, so setupView places it in the custom panel.
         */
        private void createCenterListView(final MLAlertController mlAlertController) {
            final LinearLayout selectDialogView = (LinearLayout) inflater
                    .inflate(mlAlertController.selectDialogCenterLayout, null);
            final RecycleListView listView = (RecycleListView) selectDialogView
                    .findViewById(R.id.select_dialog_listview);
            ListAdapter adapter;
            // The centred item layout is used for every centred list, so single- and multi-choice
            // rows look the same here.
            int layout = R.layout.ml_center_item;
            if (cursor == null) {
                adapter = (this.adapter != null) ? this.adapter
                        : new ArrayAdapter<CharSequence>(context, layout, R.id.text1,items);
            } else {
                adapter = new SimpleCursorAdapter(context, layout, cursor,
                        new String[]{labelColumn}, new int[]{R.id.text1});
            }

            if (listTitle != null) {
                TextView title = (TextView) selectDialogView.findViewById(R.id.title);
                title.setText(listTitle);
            }

            // Gives the caller a chance to adjust the list before it is bound to its adapter.
            if (this.onPrepareListViewListener != null) {
                this.onPrepareListViewListener.onPrepareListView(listView);
            }

            // Attach a given adapter to the list. This
            // call will clear the adapter if there was
            // previously one.
            mlAlertController.listAdapter = adapter;
            // The adapter is bound here directly, because the controller's listView stays null for
            // centred lists and setupBackground would not bind it.
            listView.setAdapter(adapter);
            mlAlertController.checkedItem = checkedItem;
            if (onItemClickListener != null) {
                // Each item click reports the dialog and row position; the dialog is dismissed
                // after the click unless single choice is on, so a single-choice dialog stays open
                // until a button is pressed.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView parent, View v, int position,
                                            long id) {
                        onItemClickListener.onClick(mlAlertController.dialogInterface, position);
                        if (!singleChoice) {
                            mlAlertController.dialogInterface.dismiss();
                        }

                    }
                });
            } else if (multiChoiceClickListener != null) {
                // Used only when no plain item listener is set; the checked state is read after
                // the list has toggled the row, and the caller's checkedItems array is kept in
                // step.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView parent, View v, int position,
                                            long id) {
                        if (checkedItems != null) {
                            checkedItems[position] = listView.isItemChecked(position);
                        }
                        multiChoiceClickListener.onClick(
                                mlAlertController.dialogInterface, position, listView.isItemChecked(position));
                    }
                });
            }

            if (itemSelectedListener != null) {
                listView.setOnItemSelectedListener(itemSelectedListener);
            }

            // Single choice takes priority when both choice flags are set.
            if (singleChoice) {
                listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            } else if (multiChoice) {
                listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            }
            // Copies the flag onto the list object; nothing in this class reads it.
            listView.recycleOnMeasure = recycleOnMeasure;
            // Assigned directly, not through setView, so viewSpacingSpecified is left as it was.
            mlAlertController.customView = selectDialogView;
            mlAlertController.transparentBackground = true;
            mlAlertController.setTransparentOnCustomView(transparentBackground);
        }


        /**
         * Inflates the plain select list, picks an adapter by choice mode and data source, and
         * stores list and adapter on the controller; the adapter itself is bound later in
         * setupBackground.
         */
        private void createListView(final MLAlertController mlAlertController) {
            final RecycleListView listView = (RecycleListView) inflater.inflate(
                    mlAlertController.selectDialogLayout, null);
            ListAdapter adapter;

            // Multi-choice lists ignore a caller-supplied adapter and build their own from items
            // or the cursor.
            if (multiChoice) {
                if (cursor == null) {
                    // Rows use the multi-choice layout, and checked state comes from checkedItems
                    // as each row is built.
                    adapter = new ArrayAdapter<CharSequence>(context,
                            mlAlertController.multiChoiceLayout, R.id.text1,items) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            // Only marks rows as checked, never unchecks them, so an entry set to
                            // false leaves the list's current state unchanged; checkedItems must
                            // have at least as many entries as items.
                            if (checkedItems != null) {
                                boolean isItemChecked = checkedItems[position];
                                if (isItemChecked) {
                                    listView.setItemChecked(position, true);
                                }
                            }
                            return view;
                        }
                    };
                } else {
                    // Cursor-backed multi-choice list: labelColumn supplies the text and
                    // valueColumn the checked state.
                    adapter = new CursorAdapter(context, cursor, false) {

                        private final int labelColumnIndex;

                        private final int valueColumnIndex;

                        {
                            // Column indices are resolved once when the adapter is created;
                            // getColumnIndexOrThrow throws if either named column is missing from
                            // the cursor.
                            final Cursor cursor = getCursor();
                            labelColumnIndex = cursor.getColumnIndexOrThrow(labelColumn);
                            valueColumnIndex = cursor.getColumnIndexOrThrow(valueColumn);
                        }

                        public void bindView(View view, Context context, Cursor cursor) {
                            CheckedTextView text = (CheckedTextView) view
                                    .findViewById(R.id.text1);
                            text.setText(cursor.getString(labelColumnIndex));
                            // A row is checked only when its value column holds exactly 1; for
                            // example 0 or 2 both leave it unchecked.
                            listView.setItemChecked(cursor.getPosition(),
                                    cursor.getInt(valueColumnIndex) == 1);
                        }

                        public View newView(Context context, Cursor cursor, ViewGroup parent) {
                            return inflater.inflate(mlAlertController.multiChoiceLayout,
                                    parent, false);
                        }

                    };
                }
            } else {
                // Single choice uses the single-choice row layout; otherwise plain item rows are
                // used.
                int layout = singleChoice ? mlAlertController.singleChoiceLayout
                        : mlAlertController.selectItemLayout;

                // A cursor takes priority over a supplied adapter or items; without one, a
                // supplied adapter wins over the items array.
                if (cursor == null) {
                    adapter = (this.adapter != null) ? this.adapter
                            : new ArrayAdapter<CharSequence>(context, layout, R.id.text1,items);
                } else {
                    adapter = new SimpleCursorAdapter(context, layout, cursor,
                            new String[]{labelColumn}, new int[]{R.id.text1});
                }

            }

            // Called before the adapter is bound, since binding happens later in setupBackground.
            if (this.onPrepareListViewListener != null) {
                this.onPrepareListViewListener.onPrepareListView(listView);
            }

            // The adapter is bound to the list when the dialog view is set up
            mlAlertController.listAdapter = adapter;
            // The row to check is applied in setupBackground once the adapter has been bound.
            mlAlertController.checkedItem = checkedItem;

            // Same click rules as the centred list: report the position, then dismiss unless
            // single choice is on.
            if (onItemClickListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView parent, View v, int position,
                                            long id) {
                        onItemClickListener.onClick(mlAlertController.dialogInterface, position);
                        if (!singleChoice) {
                            mlAlertController.dialogInterface.dismiss();
                        }

                    }
                });
            } else if (multiChoiceClickListener != null) {
                // Keeps checkedItems in step with the list's checked rows and reports each toggle
                // with its new state.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView parent, View v, int position,
                                            long id) {
                        if (checkedItems != null) {
                            checkedItems[position] = listView.isItemChecked(position);
                        }
                        multiChoiceClickListener.onClick(
                                mlAlertController.dialogInterface, position, listView.isItemChecked(position));
                    }
                });
            }

            if (itemSelectedListener != null) {
                listView.setOnItemSelectedListener(itemSelectedListener);
            }

            // The choice mode is set now, before binding, so any rows checked during binding
            // follow the chosen mode.
            if (singleChoice) {
                listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            } else if (multiChoice) {
                listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            }
            listView.recycleOnMeasure = recycleOnMeasure;
            // Setting listView here is what makes setupMessage move the list into the content
            // panel and setupView show the title divider.
            mlAlertController.listView = listView;
            // Passes the transparency flag on, though it only matters when a custom view with
            // spacing is also set.
            mlAlertController.setTransparentOnCustomView(transparentBackground);
        }

    }
}
