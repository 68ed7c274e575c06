package com.instabug.survey.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.instabug.survey.R;
import com.instabug.survey.models.Survey;

/**
 * Stand-in for the Instabug survey host: shows the welcome screen for the survey in its intent
 * extra "survey", in the view type of its extra "viewType" (PRIMARY when absent).
 */
public class SurveyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.instabug_fragment_container);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.instabug_fragment_container, com.instabug.survey.ui.i.n.a.f(
                            (Survey) getIntent().getSerializableExtra("survey")))
                    .commit();
        }
    }

    /** The view type the survey is shown in. */
    public f f() {
        f viewType = (f) getIntent().getSerializableExtra("viewType");
        return viewType == null ? f.PRIMARY : viewType;
    }

    /** Ends the survey. */
    public void g(Survey survey) {
        finish();
    }
}
