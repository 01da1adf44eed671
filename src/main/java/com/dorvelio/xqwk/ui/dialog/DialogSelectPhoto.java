/*
 * Shows a bottom-anchored dialog with two action buttons and a cancel button, styled by
 * selectPhotoDialogStyle. Callers give each action button a label and a listener through
 * setGetAction and setSelectAction. onCreate copies the stored labels onto the buttons once, so
 * labels must be set before the dialog is first shown. Listeners are read at click time, so they
 * can change later. The action buttons only call their listener and leave the dialog open, while
 * cancel dismisses it.
 */
package com.dorvelio.xqwk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorvelio.xqwk.R;

/**
 * 选择照片的弹窗
 */
public class DialogSelectPhoto extends Dialog {
    //获取照片Button
    private Button getButton;
    //拍照Button
    private Button selectButton;
    //取消Button
    private Button cancelButton;

    //拍照监听接口
    private onPhotoOnclickListener photoListener;
    /**
     * Called when selectButton is clicked; while null, clicks on that button do nothing.
     */
    private onPhotoGraphOnclickListener graphListener;

    //提示内容
    private TextView messageView;

    //自定义内容
    private String message, getText, selectText;

    /**
     * A null label keeps the earlier label or the layout's text, but the listener is always
     * replaced, so passing null disables the button's action.
     */
    public void setSelectAction(String selectText,onPhotoGraphOnclickListener graphListener) {
        if (selectText != null) {
            this.selectText = selectText;
        }
        this.graphListener = graphListener;
    }
    /**
     * Same contract as setSelectAction, applied to getButton and photoListener.
     */
    public void setGetAction(String getText, onPhotoOnclickListener photoListener) {
        if (getText != null) {
            this.getText = getText;
        }
        this.photoListener = photoListener;
    }

    /**
     * 按钮点击监听，不会自动关闭此弹窗
     */
    public interface onPhotoOnclickListener {
        void onPhotoClick();
    }
    public interface onPhotoGraphOnclickListener {
        void onGraphClick();
    }

    public DialogSelectPhoto(Context context) {
        super(context, R.style.selectPhotoDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_photo);
        // Outside taps never close this dialog, so it ends through the cancel button, an explicit
        // dismiss or the back key.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // With bottom gravity, x and y are offsets from that edge, so zeroing them keeps the
        // window flush at the bottom centre.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        // Binding must come first, because applyTexts and bindListeners both dereference the
        // button fields.
        bindViews();
        applyTexts();
        bindListeners();
    }

    private void bindListeners() {
        getButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each click, so a listener set after the dialog is shown still takes
                // effect.
                if (photoListener != null) {
                    photoListener.onPhotoClick();
                }
            }
        });
        selectButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (graphListener != null) {
                    graphListener.onGraphClick();
                }
            }
        });
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSelectPhoto.this.dismiss();
            }
        });
    }


    private void applyTexts() {
        if (message != null) {
            messageView.setText(message);
        }
        if (getText != null) {
            getButton.setText(getText);
        }
        if (selectText != null) {
            selectButton.setText(selectText);
        }
    }

    private void bindViews() {
        getButton = (Button) this.findViewById(R.id.btn_dialog_photo_get);
        selectButton = (Button) this.findViewById(R.id.btn_dialog_photo_select);
        cancelButton = (Button) this.findViewById(R.id.btn_dialog_photo_cancel);
    }

}
