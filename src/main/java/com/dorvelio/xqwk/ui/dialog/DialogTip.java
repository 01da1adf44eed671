/*
 * Shows a tip dialog with a message and yes/cancel buttons, sized to its content and closed by
 * tapping outside. setMessage, setYesAction and setCancelAction only store values. onCreate binds
 * the views and copies any non-null stored text onto them once, so text must be set before the
 * first show. Both buttons only forward to their listeners, which are checked at click time, and
 * neither button dismisses the dialog by itself.
 */
package com.dorvelio.xqwk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvelio.xqwk.R;

public class DialogTip extends Dialog {
    //确认Button
	private Button yesButton;
    //取消Button
	private Button cancelButton;

    //按钮监听接口
    private onYesOnclickListener yesListener;
    private onNoOnclickListener cancelListener;

    //提示内容
    private TextView messageView;
	
	//自定义内容
	private String message, yesText, cancelText;

    /**
     * A null label keeps the earlier label or the layout's text; the listener is always replaced,
     * so null disables the cancel handler.
     */
    public void setCancelAction(String cancelText, onNoOnclickListener cancelListener) {
        if (cancelText != null) {
            this.cancelText = cancelText;
        }
        this.cancelListener = cancelListener;
    }
	
	public void setYesAction(String yesText, onYesOnclickListener yesListener) {
        if (yesText != null) {
            this.yesText = yesText;
        }
		this.yesListener = yesListener;
	}

    /**
     * 按钮点击监听，不会自动关闭此弹窗
     */
    public interface onYesOnclickListener {
		public void onYesClick();
	}
    public interface onNoOnclickListener {
        public void onNoClick();
    }

    public DialogTip(Context context) {
        super(context, R.style.DialogShowStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Wrap-content width and height let the window size itself to the dialog_exit layout.
        lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT; // 高度可设置为内容
        window.setAttributes(lp);
        bindViews();
        applyTexts();
        bindListeners();
    }

    private void bindListeners() {
    	yesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog stays open after the callback, so the listener must call dismiss
				// itself if needed.
				if(yesListener!=null){
					yesListener.onYesClick();
				}
				
			}
		});
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(cancelListener!=null){
                    cancelListener.onNoClick();
                }
            }
        });
    }
    

    private void applyTexts() {
		if(message!=null){
            messageView.setText(message);
		}
		if(yesText!=null){
			yesButton.setText(yesText);
		}
        if(cancelText!=null){
            cancelButton.setText(cancelText);
        }
        
    }

    private void bindViews() {
    	yesButton = (Button) this.findViewById(R.id.btn_dialog_yes);
    	cancelButton = (Button) this.findViewById(R.id.btn_dialog_cancel);
    	// Must run before applyTexts, which writes into these three views whenever their texts are
    	// set.
    	messageView = (TextView) this.findViewById(R.id.tv_dialog_tip_message);

    }

	/**
	 * Takes effect only if called before the dialog is first shown, because the message is applied
	 * in onCreate.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
