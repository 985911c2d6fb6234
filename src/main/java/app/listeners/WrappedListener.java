/*
 * Bundles unrelated callbacks that share one target whose type is set by the constructor: an
 * okhttp upload callback over a ChatCameraActivity, a window-insets listener over a
 * BottomSheetInsets, a tag-handler map, a text-direction check, and a recycle-or-post helper over
 * a main-looper Handler. Each method that reads target casts it to the one type it needs, so using
 * it on an instance built for another role fails with a ClassCastException. The enabled flag
 * changes meaning with the role.
 */
package app.listeners;

import ai.norsatix.assistant.activity.ChatCameraActivity;
import ai.norsatix.assistant.voicetools.TaskRunnable;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.text.TextDirectionHeuristicCompat;
import androidx.core.view.WindowInsetsCompat;

import app.support.DocumentUtils;

import bottomsheet.BottomSheetInsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.Resource;
import com.google.android.material.internal.ViewUtils;

import glide.ResourceRecyclerCallback;

import html.TagHandler;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class WrappedListener implements Callback, ViewUtils.OnApplyWindowInsetsListener {
    public final Object target;
    public boolean enabled;

    public WrappedListener(Object target, boolean enabled) {
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding initialPadding) {
        Insets systemBarsInsets = insets.getInsets(7);
        Insets mandatoryGestureInsets = insets.getInsets(32);
        BottomSheetInsets bottomSheet = (BottomSheetInsets) this.target;
        // The top system-bar inset is saved on the sheet and reused as the top margin further
        // down.
        int insetTop = systemBarsInsets.top;
        bottomSheet.insetTop = insetTop;
        boolean isRtl = ViewUtils.isLayoutRtl(view);
        int bottomPadding = view.getPaddingBottom();
        int startPadding = view.getPaddingLeft();
        int endPadding = view.getPaddingRight();
        boolean paddingBottom = bottomSheet.paddingBottomSystemWindowInsets;
        if (paddingBottom) {
            // Bottom padding becomes the system window bottom inset plus the initial padding, e.g.
            // 48 + 16 = 64, and the inset is saved on the sheet; otherwise the current padding
            // stays.
            bottomPadding = (bottomSheet.insetBottom = insets.getSystemWindowInsetBottom()) + initialPadding.bottom;
        }
        if (bottomSheet.paddingLeftSystemWindowInsets) {
            // In right-to-left layouts the initial end padding sits on the left, so the sides
            // swap; e.g. RTL, end 8 and left bar inset 24 give a left padding of 32.
            startPadding = (isRtl ? initialPadding.end : initialPadding.start) + systemBarsInsets.left;
        }
        if (bottomSheet.paddingRightSystemWindowInsets) {
            endPadding = (isRtl ? initialPadding.start : initialPadding.end) + systemBarsInsets.right;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean changed = false;
        // Margins are compared first so setLayoutParams, and the relayout it requests, happens
        // only when a margin really changed.
        if (bottomSheet.marginLeftSystemWindowInsets && params.leftMargin != systemBarsInsets.left) {
            params.leftMargin = systemBarsInsets.left;
            changed = true;
        }
        if (bottomSheet.marginRightSystemWindowInsets && params.rightMargin != systemBarsInsets.right) {
            params.rightMargin = systemBarsInsets.right;
            changed = true;
        }
        if (bottomSheet.marginTopSystemWindowInsets && params.topMargin != insetTop) {
            params.topMargin = insetTop;
            changed = true;
        }
        if (changed) {
            view.setLayoutParams(params);
        }
        // Top padding is left as it was; the top inset is applied only as a margin, when
        // marginTopSystemWindowInsets is set.
        view.setPadding(startPadding, view.getPaddingTop(), endPadding, bottomPadding);
        if (this.enabled) {
            bottomSheet.gestureInsetBottom = mandatoryGestureInsets.bottom;
        }
        // The peek height is recomputed only when the bottom padding or the gesture inset may have
        // changed; the insets are returned unchanged.
        if (paddingBottom || this.enabled) {
            bottomSheet.updatePeekHeight();
        }
        return insets;
    }

    /**
     * Registers other for each supported tag that has no handler yet, so the first handler
     * registered for a tag keeps it; two handlers sharing a tag leave the earlier one mapped.
     */
    public void putIfAbsentAll(TagHandler other) {
        HashMap map = (HashMap) this.target;
        for (String key : (Collection<String>) other.supportedTags()) {
            if (!map.containsKey(key)) {
                map.put(key, other);
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Throws IllegalArgumentException for a null sequence, a negative count or a count beyond its
     * length; with no heuristic object the enabled flag is the answer.
     */
    public boolean isLeftToRight(int count, CharSequence charSequence) {
        if (charSequence == null || count < 0 || charSequence.length() - count < 0) {
            throw new IllegalArgumentException();
        }
        TextDirectionHeuristicCompat algorithm = (TextDirectionHeuristicCompat) this.target;
        if (algorithm == null) {
            return isEnabled();
        }
        int state = 2;
        // State 2 means undecided and the loop stops at the first deciding character:
        // directionality 0, 14 or 15 gives state 1, while 1, 2, 16 or 17 gives state 0.
        for (int index = 0; index < count && state == 2; index++) {
            byte directionality = Character.getDirectionality(charSequence.charAt(index));
            if (directionality == 0) {
                state = 1;
            } else if (directionality != 1 && directionality != 2) {
                switch (directionality) {
                    case 14:
                    case 15:
                        state = 1;
                        break;
                    case 16:
                    case 17:
                        state = 0;
                        break;
                    default:
                        state = 2;
                        break;
                }
            } else {
                state = 0;
            }
        }
        // State 0 returns true and state 1 false; with no deciding character, e.g. count 0, the
        // enabled flag is returned.
        if (state == 0) {
            return true;
        }
        return state != 1 ? isEnabled() : false;
    }

    /**
     * Runs resource.recycle() inline unless a run is already in progress or forcePost is set, in which
     * case it posts message 1 to the Handler. Here enabled is the in-progress flag, so a nested
     * call from recycle() is queued rather than recursing.
     */
    public synchronized void runOrPost(Resource<?> resource, boolean forcePost) {
        if (enabled || forcePost) {
            ((Handler) target).obtainMessage(1, resource).sendToTarget();
            return;
        }
        // If recycle() throws, the flag stays true and every later call is posted instead of run
        // inline.
        enabled = true;
        resource.recycle();
        enabled = false;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // okhttp calls this off the UI thread, so the follow-up TaskRunnable 13 is moved onto it.
        Log.e("ChatCameraActivity", "uploadImage onFailure " + e);
        ((ChatCameraActivity) this.target).runOnUiThread(new TaskRunnable(13, this));
    }

    @Override
    public void onResponse(Call call, Response response) {
        ChatCameraActivity activity = (ChatCameraActivity) this.target;
        if (response.isSuccessful()) {
            try {
                JSONObject json = JSON.parseObject(response.body().string());
                Log.d("ChatCameraActivity", "uploadImage response=" + json.toString());
                // A missing code or data field throws here and ends in the catch below; with code
                // 200 the URL is stored and, only when enabled, connectWebSocket is called with a
                // fixed prompt and that URL.
                if (json.getInteger("code").intValue() == 200) {
                    String imageUrl = json.getJSONObject("data").getString("url");
                    activity.photoUrl = imageUrl;
                    if (this.enabled) {
                        activity.connectWebSocket("简单介绍一下", imageUrl);
                    }
                } else {
                    DocumentUtils.showToast(activity, json.getString("message"));
                }
            } catch (Exception e) {
                Log.e("ChatCameraActivity", "解析响应失败", e);
            }
        } else {
            // Non-success statuses are only logged, and the response is closed.
            Log.e("ChatCameraActivity", "上传失败，状态码: " + response.code());
            response.close();
        }
    }

    public WrappedListener(int i) {
        // Value 4 builds a main-looper Handler with a ResourceRecyclerCallback for runOrPost; any
        // other value builds an empty map for putIfAbsentAll. Both leave enabled false.
        switch (i) {
            case 4:
                this.target = new Handler(Looper.getMainLooper(), new ResourceRecyclerCallback());
                return;
            default:
                this.target = new HashMap<>(2);
                return;
        }
    }

    public WrappedListener(TextDirectionHeuristicCompat algorithm, boolean enabled) {
        this.target = algorithm;
        this.enabled = enabled;
    }
}
