/*
 * Shows a card payment screen. It reads a title and an amount from the launching intent and
 * prefills the card number from default preferences under "card_no". On confirm, it hands the card
 * and amount to CheckCard.exc with an empty load callback. Back and Home key events are consumed,
 * while the go-back button finishes the activity.
 */
package com.zaltaren.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.zaltaren.hotel.R;
import com.zaltaren.util.CheckCard;

public class PostCard extends Activity {
	private Button cardNumber, goBack, onPost;

	private InputMethodManager imm;

	private String desc, money;

	private TextView config_hidden, post_title;

	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.mainTheme);
		setContentView(R.layout.post_card);

		Intent intent = getIntent();
		desc = intent.getStringExtra("POST_TOTLE");
		money = intent.getStringExtra("POST_SINGLE_MONEY");

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		goBack = (Button) findViewById(R.id.go_back);
		onPost = (Button) findViewById(R.id.ok_post);
		config_hidden = (TextView) findViewById(R.id.config_hidden);
		post_title = (TextView) findViewById(R.id.post_title);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		if (desc != null) {
			post_title.setText(desc);
		}

		// With no amount the activity calls finish, yet onCreate still runs to its end, because
		// finish only takes effect after it returns.
		if (money == null) {
			this.finish();
		}

		config_hidden.requestFocus();
		
		cardNumber = (Button) findViewById(R.id.card_number);
		cardNumber.setText(sharedPreferences.getString("card_no", ""));

		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PostCard.this.finish();
			}
		});

		onPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty card number skips the check. In both cases both views are then set to
				// TYPE_NULL and the soft keyboard is hidden for each window token.
				if (!cardNumber.getText().toString().equals("")) {
					String card = cardNumber.getText().toString();
					
					// load is overridden with an empty body, and this screen drives CheckCard only
					// through exc.
					CheckCard checkCard = new CheckCard(PostCard.this, card, money) {
						@Override
						public void load() { }
					};
					checkCard.exc();
				}

				cardNumber.setInputType(InputType.TYPE_NULL);
				config_hidden.setInputType(InputType.TYPE_NULL);
				imm.hideSoftInputFromWindow(cardNumber.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(config_hidden.getWindowToken(), 0);
			}
		});
	}

	/**
	 * 屏蔽返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true for these keys stops them from reaching the default handling, so the
		// system back action never finishes this screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
