/*
 * Builds a themed dialog from a fixed layout. The Builder collects an optional title, message,
 * extra content view and two button labels with their listeners. create() then inflates the
 * layout, fills or hides each part and wires up the buttons. Nothing is built until create() runs,
 * so the setters can be called in any order. Each create() call makes a new dialog and layout from
 * the same stored values.
 */
package com.norronex.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavan.R;

/**
 * 自定义样式的对话框，用 Builder 组装：标题、提示文字或自定义内容、确定/取消按钮。
 */
public class CustomDialog extends Dialog {

	/**
	 * theme is a style resource id passed straight to Dialog; create() always passes the custom
	 * dialog style.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Every field starts null, and null means that part is left out of the dialog.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		/**
		 * Appended inside the content area below the message, with full width and its own height.
		 */
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/** listener 为 null 时按钮只关闭对话框 */
		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/** listener 为 null 时按钮只关闭对话框 */
		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 按设置的内容生成对话框；没设置的标题、提示文字、按钮不显示。
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.Theme_Custom_dialog);
			// A fresh layout on every call, so two dialogs built from one Builder never share
			// views.
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
			dialog.setContentView(layout);

			TextView titleView = (TextView) layout.findViewById(R.id.title);
			// Only null hides the title, using GONE so it takes no space; an empty string still
			// shows an empty title view.
			if (title != null) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}
			TextView messageView = (TextView) layout.findViewById(R.id.message);
			if (message != null) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}
			if (contentView != null) {
				// A view can have only one parent, so addView would throw if the view were still
				// attached, for example to the layout of an earlier create() from the same
				// Builder.
				if (contentView.getParent() instanceof ViewGroup) {
					((ViewGroup) contentView.getParent()).removeView(contentView);
				}
				((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			// The which value given to the listener is the standard DialogInterface constant, so
			// one listener can tell the two buttons apart.
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			// With neither label set, the whole button bar is hidden, not just the two buttons, so
			// no empty strip remains.
			if (positiveButtonText == null && negativeButtonText == null) {
				layout.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
			}
			return dialog;
		}

		/**
		 * 有文字的按钮：点击时先调 listener（可为 null），再关闭对话框；没文字的按钮隐藏。
		 */
		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only a null label hides the button; an empty string still shows it.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener runs before dismiss, so it can still read the dialog's views;
					// dismiss always follows, so no listener can keep the dialog open.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}
	}
}
