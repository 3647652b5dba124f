package com.soldelin.appvpn.faq;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.soldelin.zenvpn.R;

/**
 * Frequently asked questions, each followed by its answer.
 */
public class FaqActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        String[] questions = getResources().getStringArray(R.array.faq_questions);
        String[] answers = getResources().getStringArray(R.array.faq_answers);
        StringBuilder faq = new StringBuilder();
        for (int i = 0; i < questions.length; i++) {
            faq.append(questions[i]).append("\n").append(answers[i]).append("\n\n");
        }
        ((TextView) findViewById(R.id.faq_text)).setText(faq);
    }
}
