// Stand-in for the consent screen of the GDPR consent library (not served): shows the requests one
// at a time through FragmentGdprConsentBinding, its switch giving or refusing each one and a button
// going to the next; after the last it saves the answers and returns RESULT_OK with CONSENT_CHANGED.
package dae.gdprconsent;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import dae.gdprconsent.databinding.FragmentGdprConsentBinding;

import java.util.ArrayList;

public class GdprConsentActivity extends AppCompatActivity {
    private ArrayList<ConsentRequest> requests;
    private int index;
    private FragmentGdprConsentBinding binding;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requests = (ArrayList<ConsentRequest>) getIntent().getSerializableExtra(ConsentHelper.EXTRA_REQUESTS);
        binding = FragmentGdprConsentBinding.inflate(getLayoutInflater());
        binding.consent.setOnCheckedChangeListener((button, checked) -> {
            ConsentRequest request = requests.get(index);
            if (request.isConsented() != checked) {
                request.setConsented(checked);
                show();
            }
        });
        Button next = new Button(this);
        next.setText(android.R.string.ok);
        next.setOnClickListener(v -> next());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(binding.getRoot(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(next, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        if (requests.isEmpty()) {
            next();
        } else {
            show();
        }
    }

    private void show() {
        ConsentRequest request = requests.get(index);
        binding.setRequest(request);
        binding.executePendingBindings();
        binding.consent.setEnabled(!request.isRequired());
    }

    private void next() {
        index++;
        if (index < requests.size()) {
            binding.contentScroll.scrollTo(0, 0);
            show();
            return;
        }
        Intent data = new Intent();
        data.putExtra(ConsentHelper.CONSENT_CHANGED, ConsentHelper.save(this, requests));
        setResult(RESULT_OK, data);
        finish();
    }
}
