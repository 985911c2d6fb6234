package app.listeners;

import ai.norsatix.assistant.activity.ChatCameraActivity;
import ai.norsatix.assistant.voicetools.TaskRunnable;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.support.DocumentUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import s1.t1_2;
import s1.v1_2;

/**
 * One object serves several unrelated roles. The constructor decides what target holds, and each
 * method casts it to the type it expects, so calling a method meant for another role throws
 * ClassCastException.
 */
public final class WrappedListener implements Callback, f6.q_2 {
    public final Object target;
    public boolean enabled;

    public WrappedListener(Object target, boolean enabled) {
        this.target = target;
        this.enabled = enabled;
    }

    /**
     * Applies window insets to the bottom sheet view. Paddings are built from initialPadding plus
     * insets, not from the current padding, so repeated inset dispatches do not stack.
     */
    @Override
    public v1_2 a(View view, v1_2 insets, f6.r_2 initialPadding) {
        t1_2 windowInsets = insets.a;
        k1.c_2 systemBarsInsets = windowInsets.f(7);
        k1.c_2 imeInsets = windowInsets.f(32);
        BottomSheetBehavior bottomSheet = (BottomSheetBehavior) this.target;
        int peekHeight = systemBarsInsets.b;
        bottomSheet.w = peekHeight;
        boolean isRtl = f6.n_2.g(view);
        int bottomPadding = view.getPaddingBottom();
        int startPadding = view.getPaddingLeft();
        int endPadding = view.getPaddingRight();
        boolean paddingBottom = bottomSheet.o;
        if (paddingBottom) {
            bottomPadding = (bottomSheet.v = insets.a()) + initialPadding.d;
        }
        // In RTL the initial start and end sides swap, while the inset sides stay physical left
        // and right.
        if (bottomSheet.p) {
            startPadding = (isRtl ? initialPadding.c : initialPadding.a) + systemBarsInsets.a;
        }
        if (bottomSheet.q) {
            endPadding = (isRtl ? initialPadding.a : initialPadding.c) + systemBarsInsets.c;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean changed = false;
        if (bottomSheet.s && params.leftMargin != systemBarsInsets.a) {
            params.leftMargin = systemBarsInsets.a;
            changed = true;
        }
        if (bottomSheet.t && params.rightMargin != systemBarsInsets.c) {
            params.rightMargin = systemBarsInsets.c;
            changed = true;
        }
        if (bottomSheet.u && params.topMargin != peekHeight) {
            params.topMargin = peekHeight;
            changed = true;
        }
        // Layout params are reassigned only when a margin actually changed, which avoids an extra
        // layout request.
        if (changed) {
            view.setLayoutParams(params);
        }
        view.setPadding(startPadding, view.getPaddingTop(), endPadding, bottomPadding);
        if (this.enabled) {
            bottomSheet.m = imeInsets.d;
        }
        // The sheet is refreshed only when a value it reads was just updated.
        if (paddingBottom || this.enabled) {
            bottomSheet.O();
        }
        return insets;
    }

    /**
     * Maps every key reported by other to other itself. Keys already present keep their existing
     * mapping, so the first registrant wins.
     */
    public void putIfAbsentAll(l7.k_2 other) {
        HashMap map = (HashMap) this.target;
        for (String key : (Collection<String>) other.b()) {
            if (!map.containsKey(key)) {
                map.put(key, other);
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns true when the first strong character is right-to-left (R, AL, RLE, RLO) and false
     * when it is left-to-right (L, LRE, LRO). It returns enabled when no strong character is found
     * or when target is null.
     */
    public boolean isLeftToRight(int count, CharSequence charSequence) {
        // Rejects a null text or a count that is negative or longer than the text.
        if (charSequence == null || count < 0 || charSequence.length() - count < 0) {
            throw new IllegalArgumentException();
        }
        q1.f_2 algorithm = (q1.f_2) this.target;
        if (algorithm == null) {
            return isEnabled();
        }
        int state = 2;
        // The loop ends at the first strong character, because state then leaves 2.
        for (int index = 0; index < count && state == 2; index++) {
            byte directionality = Character.getDirectionality(charSequence.charAt(index));
            WrappedListener heuristic = q1.g_2.a;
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
        if (state == 0) {
            return true;
        }
        return state != 1 ? isEnabled() : false;
    }

    /**
     * Runs resource.e() inline unless a run is already in progress or forcePost is set, in which
     * case it posts message 1 to the Handler. Here enabled is the in-progress flag, so a nested
     * call from e() is queued rather than recursing.
     */
    public synchronized void runOrPost(s3.z_2 resource, boolean forcePost) {
        if (enabled || forcePost) {
            ((Handler) target).obtainMessage(1, resource).sendToTarget();
            return;
        }
        enabled = true;
        resource.e();
        enabled = false;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("ChatCameraActivity", "uploadImage onFailure " + e);
        ((ChatCameraActivity) this.target).runOnUiThread(new TaskRunnable(13, this));
    }

    /**
     * Non-success responses only log the status. Parse errors, including a missing code or data
     * field, are caught and logged.
     */
    @Override
    public void onResponse(Call call, Response response) {
        ChatCameraActivity activity = (ChatCameraActivity) this.target;
        if (response.isSuccessful()) {
            try {
                JSONObject json = JSON.parseObject(response.body().string());
                Log.d("ChatCameraActivity", "uploadImage response=" + json.toString());
                // On code 200 the url is stored. The socket opens only when enabled; otherwise the
                // server message is toasted.
                if (json.getInteger("code").intValue() == 200) {
                    String imageUrl = json.getJSONObject("data").getString("url");
                    activity.extraText = imageUrl;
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
            Log.e("ChatCameraActivity", "上传失败，状态码: " + response.code());
        }
    }

    /**
     * Value 4 gives a main-looper Handler for runOrPost. Any other value gives a HashMap for
     * putIfAbsentAll.
     */
    public WrappedListener(int i) {
        switch (i) {
            case 4:
                this.target = new Handler(Looper.getMainLooper(), new i4.e_2(2));
                return;
            default:
                this.target = new HashMap<>(2);
                return;
        }
    }

    public WrappedListener(c0.l_2 owner) {
        this.enabled = false;
        this.target = new c0.a1_2(0);
    }

    public WrappedListener(q1.f_2 algorithm, boolean enabled) {
        this.target = algorithm;
        this.enabled = enabled;
    }
}
