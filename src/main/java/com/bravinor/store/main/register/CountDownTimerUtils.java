package com.bravinor.store.main.register;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.bravinor.store.R;

/**
 * Countdown driving a verification-code button: disabled while ticking, re-enabled with the send
 * label once the timer finishes.
 */
public class CountDownTimerUtils extends CountDownTimer {
    private Button mTextView;
    private Context context;

    /**
     * @param textView          The TextView
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public CountDownTimerUtils(Button textView, long millisInFuture, long countDownInterval,Context context) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        this.context = context;
    }


    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false); //设置不可点击
        // Integer division floors the remainder, so 59999 ms shows as 59 seconds.
        mTextView.setText(millisUntilFinished / 1000 + context.getString(R.string.get_code));  //设置倒计时时间

    }

    @Override
    public void onFinish() {
        // Restores the label before re-enabling, so the button is never clickable while still
        // showing a countdown.
        mTextView.setText(context.getString(R.string.send_code));
        mTextView.setClickable(true);//重新获得点击

    }

}
