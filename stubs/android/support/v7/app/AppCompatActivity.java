// Stand-in for the support library's AppCompatActivity: a framework Activity whose action bar and
// fragments are reached through getSupportActionBar() and getSupportFragmentManager().
package android.support.v7.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

public class AppCompatActivity extends Activity {

    /**
     * The window's framework action bar, wrapped.
     */
    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }

    /**
     * Finds the activity's framework fragments.
     */
    public Fragments getSupportFragmentManager() {
        return new Fragments();
    }

    public class Fragments {
        /**
         * The fragment with this view id; a missing fragment fails when it is called.
         */
        public FoundFragment findFragmentById(int id) {
            return new FoundFragment(getFragmentManager().findFragmentById(id));
        }
    }

    public static class FoundFragment {
        private final Fragment fragment;

        FoundFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Hands an activity result on to the fragment.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
