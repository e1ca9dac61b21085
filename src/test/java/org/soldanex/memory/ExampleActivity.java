package org.soldanex.memory;

import android.app.Activity;
import android.os.Bundle;

/** The plainest caller: creates the view in code, shows it and gives it a few lines of text. */
public class ExampleActivity extends Activity {
    TextTextureView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new TextTextureView(this);
        setContentView(view);
        view.setText("Line one\nLine two\nLine three");
    }
}
