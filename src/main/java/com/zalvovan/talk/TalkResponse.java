/*
 * Holds one callback listener for each of seven talk features and delivers incoming action and map
 * results to them on the Android main thread. Each set and remove method checks its argument or
 * field on the calling thread, then posts the actual assignment to the main looper. Each response
 * method posts a runnable that reads the matching field and calls onReceived only if a listener is
 * present when that runnable runs. All posts go through the main looper's single queue, so they
 * take effect in the order they were enqueued. A listener whose set was posted before a response
 * receives that response, and a remove posted before a response stops its delivery.
 */
package com.zalvovan.talk;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.ChannelTalk;
import com.zalvovan.Log;
import com.zalvovan.Talk;
import com.zalvovan.TalkAppSupport;
import com.zalvovan.TalkConfiguration;
import com.zalvovan.TalkContent;
import com.zalvovan.TalkSession;
import com.zalvovan.WorldTalk;

import java.util.Map;

/**
 * Package-private, so only code in com.zalvovan.talk can register listeners or push responses.
 * Each of the seven listener kinds has its own independent slot holding at most one listener, and
 * setting a new one replaces the old.
 */
class TalkResponse {

    /**
     * getCanonicalName gives the fully qualified name, so log lines carry
     * "com.zalvovan.talk.TalkResponse" as their tag.
     */
    private String TAG = TalkResponse.class.getCanonicalName();

    // action 콜백 관련 리스너들..
    private TalkAppSupport.TalkAppSupportListener talkAppSupportListener;

    private TalkContent.TalkContentListener talkContentListener;

    private TalkConfiguration.TalkConfigurationListener talkConfigurationListener;

    private TalkSession.TalkSessionListener talkSessionListener;

    private Talk.TalkListener talkListener;

    private ChannelTalk.ChannelTalkListener channelTalkListener;

    private WorldTalk.WorldTalkListener worldTalkListener;

    /**
     * A true result means the assignment was queued, not that it has already happened. Passing
     * null is rejected and leaves the current listener in place, so clearing a slot has to go
     * through removeTalkAppSupportListener.
     */
    boolean setTalkAppSupportListener(final TalkAppSupport.TalkAppSupportListener talkAppSupportListener) {

        if (talkAppSupportListener == null) {
            return false;
        }

        // The handler is bound to the main looper, so the field write below runs on the main
        // thread no matter which thread calls this method. A new Handler per call still shares
        // that one queue.
        Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
        talkHandler.post(new Runnable() {
            @Override
            public void run() {
                // The outer class must be named here because the parameter shadows the field. The
                // new listener replaces any earlier one without notice.
                TalkResponse.this.talkAppSupportListener = talkAppSupportListener;
                Log.v(TAG, "TalkAppSupportListener was set : " + TalkResponse.this.talkAppSupportListener);
            }
        });

        return true;
    }

    /**
     * The field is read on the calling thread, not the main thread. If a set posted just before
     * has not run yet, this returns false and the pending set still installs its listener.
     */
    boolean removeTalkAppSupportListener() {

        if (talkAppSupportListener != null) {
            Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
            talkHandler.post(new Runnable() {
                @Override
                public void run() {
                    talkAppSupportListener = null;
                    Log.v(TAG, "TalkAppSupportListener removed");
                }
            });
            // True only means a clear was queued. A response runnable already in the queue ahead
            // of this one still reaches the listener.
            return true;
        }
        return false;
    }

    /**
     * Follows the same queue-then-assign rule as setTalkAppSupportListener, applied to the content
     * slot.
     */
    boolean setTalkContentListener(final TalkContent.TalkContentListener talkContentListener) {

        if (talkContentListener == null) {
            return false;
        }

        Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
        talkHandler.post(new Runnable() {
            @Override
            public void run() {
                TalkResponse.this.talkContentListener = talkContentListener;
                Log.v(TAG, "TalkContentListener was set : " + TalkResponse.this.talkContentListener);
            }
        });
        return true;
    }

    /**
     * Same check-then-post pattern as removeTalkAppSupportListener. False means the slot looked
     * empty from the calling thread.
     */
    boolean removeTalkContentListener() {

        if (talkContentListener != null) {
            Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
            talkHandler.post(new Runnable() {
                @Override
                public void run() {
                    talkContentListener = null;
                    Log.v(TAG, "TalkContentListener removed");
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Same rule applies: null gives false with no change, and otherwise the configuration listener
     * is assigned later on the main thread.
     */
    boolean setTalkConfigurationListener(final TalkConfiguration.TalkConfigurationListener talkConfigurationListener) {

        if (talkConfigurationListener == null) {
            return false;
        }

        Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
        talkHandler.post(new Runnable() {
            @Override
            public void run() {
                TalkResponse.this.talkConfigurationListener = talkConfigurationListener;
                Log.v(TAG, "TalkConfigurationListener was set : " + TalkResponse.this.talkConfigurationListener);
            }
        });

        return true;
    }

    boolean removeTalkConfigurationListener() {

        if (talkConfigurationListener != null) {
            Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
            talkHandler.post(new Runnable() {
                @Override
                public void run() {
                    talkConfigurationListener = null;
                    Log.v(TAG, "TalkConfigurationListener removed");
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Fills the world slot, which responseWorldTalk reads when it dispatches.
     */
    boolean setWorldTalkListener(final WorldTalk.WorldTalkListener worldTalkListener) {

        if (worldTalkListener == null) {
            return false;
        }

        Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
        talkHandler.post(new Runnable() {
            @Override
            public void run() {
                TalkResponse.this.worldTalkListener = worldTalkListener;
                Log.v(TAG, "WorldTalkListener was set : " + TalkResponse.this.worldTalkListener);
            }
        });

        return true;
    }

    boolean removeWorldTalkListener() {

        if (worldTalkListener != null) {
            Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
            talkHandler.post(new Runnable() {
                @Override
                public void run() {
                    worldTalkListener = null;
                    Log.v(TAG, "WorldTalkListener removed");
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Fills the slot that responseTalk reads.
     */
    boolean setTalkListener(final Talk.TalkListener talkListener) {

        if (talkListener == null) {
            return false;
        }

        Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
        talkHandler.post(new Runnable() {
            @Override
            public void run() {
                TalkResponse.this.talkListener = talkListener;
                Log.v(TAG, "TalkListener was set : " + TalkResponse.this.talkListener);
            }
        });

        return true;
    }

    boolean removeTalkListener() {

        if (talkListener != null) {
            Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
            talkHandler.post(new Runnable() {
                @Override
                public void run() {
                    talkListener = null;
                    Log.v(TAG, "talkListener removed");
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Fills the slot that responseTalkSession reads.
     */
    boolean setTalkSessionListener(final TalkSession.TalkSessionListener talkSessionListener) {

        if (talkSessionListener == null) {
            return false;
        }

        Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
        talkHandler.post(new Runnable() {
            @Override
            public void run() {
                TalkResponse.this.talkSessionListener = talkSessionListener;
                Log.v(TAG, "TalkSessionListener was set : " + TalkResponse.this.talkSessionListener);
            }
        });

        return true;
    }

    /**
     * @return 제대로 제거 되었는지 아닌지.
     */
    boolean removeTalkSessionListener() {

        // Returns true whenever a listener was visible at call time, even though the null
        // assignment happens later on the main thread.
        if (talkSessionListener != null) {
            Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
            talkHandler.post(new Runnable() {
                @Override
                public void run() {
                    talkSessionListener = null;
                    Log.v(TAG, "talkSessionListener removed");
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Fills the slot that responseChannelTalk reads.
     */
    boolean setChannelTalkListener(final ChannelTalk.ChannelTalkListener channelTalkListener) {

        if (channelTalkListener == null) {
            return false;
        }

        Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
        talkHandler.post(new Runnable() {
            @Override
            public void run() {
                TalkResponse.this.channelTalkListener = channelTalkListener;
                Log.v(TAG, "ChannelTalkListener was set : " + TalkResponse.this.channelTalkListener);
            }
        });

        return true;
    }

    /**
     * @return 제대로 제거 되었는지 아닌지.
     */
    boolean removeChannelTalkListener() {

        // Same check-then-post pattern as the other remove methods, applied to
        // channelTalkListener.
        if (channelTalkListener != null) {
            Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
            talkHandler.post(new Runnable() {
                @Override
                public void run() {
                    channelTalkListener = null;
                    Log.v(TAG, "channelTalkListener removed");
                }
            });
            return true;
        }
        return false;
    }


    /**
     * Can be called from any thread, because delivery is always posted to the main thread. If no
     * listener is set when the runnable runs, the action is dropped with no log and no retry.
     */
    void responseTalkAppSupport(final int action, final Map<String, Object> map){
        Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
        talkHandler.post(new Runnable() {
            @Override
            public void run() {
                // The field is checked inside the runnable rather than before posting. The
                // decision therefore reflects every set or remove that was queued ahead of this
                // runnable.
                if (talkAppSupportListener != null) {
                    // String.valueOf tolerates a null map. For example, action 3 with a null map
                    // gives "action : 3, map null", and a one-entry map gives "action : 3, map
                    // {k=v}". The map is formatted when the runnable runs, so it shows the map's
                    // contents at that moment.
                    String message = "action : " + action + ", map " + String.valueOf(map);
                    Log.d(TAG, "onReceived_callback " + message);
                    Log.APICallback("void TalkAppSupport.TalkAppSupportListener.onReceived()", message);
                    // The same map reference the caller passed is handed on without a copy.
                    // Changes the caller makes after posting can therefore be seen by the
                    // listener.
                    talkAppSupportListener.onReceived(action, map);
                }
            }
        });
    }

    /**
     * Same deferred, null-checked dispatch as responseTalkAppSupport, routed to the content
     * listener.
     */
    void responseTalkContent(final int action, final Map<String, Object> map){
        Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
        talkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (talkContentListener != null) {
                    String message = "action : " + action + ", map " + String.valueOf(map);
                    Log.d(TAG, "onReceived_callback " + message);
                    Log.APICallback("void TalkContent.TalkContentListener.onReceived()", message);
                    talkContentListener.onReceived(action, map);
                }
            }
        });
    }

    /** action 콜백 처리. **/
    void responseTalkConfiguration(final int action, final Map<String, Object> map){
        // Dispatches in the same way, to the configuration listener.
        Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
        talkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (talkConfigurationListener != null) {
                    String message = "action : " + action + ", map " + String.valueOf(map);
                    Log.d(TAG, "onReceived_callback " + message);
                    Log.APICallback("void TalkConfiguration.TalkConfigurationListener.onReceived()", message);
                    talkConfigurationListener.onReceived(action, map);
                }
            }
        });
    }


    /**
     * The APICallback label differs in form from the other methods, naming TalkSessionListener
     * without its outer class.
     */
    void responseTalkSession(final int action, final Map<String, Object> map){
        Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
        talkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (talkSessionListener != null) {
                    String message = "action : " + action + ", map " + String.valueOf(map);
                    Log.d(TAG, "onReceived_callback " + message);
                    Log.APICallback("void TalkSessionListener.onReceived()", message);
                    talkSessionListener.onReceived(action, map);
                }
            }
        });
    }


    /**
     * Delivers to talkListener under the same main-thread and null-check rules as the other
     * response methods.
     */
    void responseTalk(final int action, final Map<String, Object> map){
        Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
        talkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (talkListener != null) {
                    String message = "action : " + action + ", map " + String.valueOf(map);
                    Log.d(TAG, "onReceived_callback " + message);
                    Log.APICallback("void TalkListener.onReceived()", message);
                    talkListener.onReceived(action, map);
                }
            }
        });
    }


    /**
     * 지방 채널 리스너 호출
     */
    void responseChannelTalk(final int action, final Map<String, Object> map) {
        // Delivers to channelTalkListener. A response posted while that slot is empty is lost,
        // even if a listener is set afterwards.
        Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
        talkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (channelTalkListener != null) {
                    String message = "action : " + action + ", map " + String.valueOf(map);
                    Log.d(TAG, "onReceived_callback " + message);
                    Log.APICallback("void ChannelTalkListener.onReceived()", message);
                    channelTalkListener.onReceived(action, map);
                }
            }
        });
    }

    /**
     * 월드 채널 리스너 호출
     */
    void responseWorldTalk(final int action, final Map<String, Object> map) {
        // Delivers to worldTalkListener with the same rule: the listener present when the runnable
        // runs is the one that receives the call.
        Handler talkHandler = new Handler(android.os.Looper.getMainLooper());
        talkHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check and the call both run on the main thread, where every set and
                // remove also writes. So the field cannot become null between the check and the
                // call.
                if (worldTalkListener != null) {
                    String message = "action : " + action + ", map " + String.valueOf(map);
                    Log.d(TAG, "onReceived_callback " + message);
                    Log.APICallback("void WorldTalkListener.onReceived()", message);
                    worldTalkListener.onReceived(action, map);
                }
            }
        });
    }

}
