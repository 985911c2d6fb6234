/*
 * Static facade that forwards each call to the Glide singleton. Every with overload casts Glide's
 * returned request manager to GlideRequests; the cast succeeds only when Glide is set up to
 * produce that type. The android.app.Activity and android.app.Fragment overloads load through the
 * application context rather than the component passed in.
 */
package ai.norsatix.assistant.ui.RecyclerView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.util.Preconditions;

import java.io.File;

public final class GlideApp {
  private GlideApp() { }

  @SuppressLint("VisibleForTests")
  public static void enableHardwareBitmaps() {
    Glide.enableHardwareBitmaps();
  }
  @Deprecated
  @SuppressLint("VisibleForTests")
  public static void init(Glide glide) {
    // Initialisation runs while holding the Glide class lock.
    synchronized (Glide.class) {
      Glide.init(glide);
    }
  }
  
  // Only takes and releases the Glide lock; no state is reported.
  @SuppressLint("VisibleForTests")
  public static void isInitialized() {
    synchronized (Glide.class) { }
  }
  
  @SuppressLint("VisibleForTests")
  public static void init(Context context,
      GlideBuilder builder) {
    Glide.init(context, builder);
  }

  @SuppressLint("VisibleForTests")
  public static void tearDown() {
    Glide.tearDown();
  }
  
  public static Glide get(Context context) {
    return Glide.get(context);
  }
  
  
  /**
   * If Glide returns a request manager that is not a GlideRequests, the cast throws
   * ClassCastException.
   */
  public static GlideRequests with(Context context) {
    return (GlideRequests) Glide.with(context);
  }
  
  @Deprecated
  public static GlideRequests with(Activity activity) {
    // Uses the application context, so loads follow the application lifecycle, not the activity's.
    return (GlideRequests) Glide.with(activity.getApplicationContext());
  }
  
  public static GlideRequests with(FragmentActivity activity) {
    return (GlideRequests) Glide.with(activity);
  }

  @Deprecated
  public static GlideRequests with(android.app.Fragment fragment) {
    Context activity = fragment.getActivity();
    // Throws with this message when the fragment is not attached to an activity.
    Preconditions.checkNotNull(activity,
        "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
    return (GlideRequests) Glide.with(activity.getApplicationContext());
  }

  public static GlideRequests with(androidx.fragment.app.Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  public static GlideRequests with(View view) {
    return (GlideRequests) Glide.with(view);
  }

  public static File getPhotoCacheDir(Context context) {
    // Uses the default disk-cache folder name; the overload below accepts any other name.
    return Glide.getPhotoCacheDir(context, "image_manager_disk_cache");
  }

  public static File getPhotoCacheDir(Context context, String cacheName) {
    return Glide.getPhotoCacheDir(context, cacheName);
  }
}
