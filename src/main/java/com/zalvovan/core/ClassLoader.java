/*
 * Fills the component registries at startup by handing instances to the managers that own them.
 * loadPlugin registers the built-in components first, then reads res/xml/nmplugin.xml. For each
 * known element, it reflectively calls the named class's static getInstance, checks the interface
 * and registers the result. Requests, UI views and TCP sessions become application and session
 * callbacks, channels become application callbacks, and UI views also claim a location range in
 * UIViewManager. Channels, log events, deep links (keyed by host), transfers and TCP sessions each
 * go to their own manager. A bad entry is logged and skipped, but an exception thrown while
 * handling an entry stops the rest of the file.
 */
package com.zalvovan.core;

import android.content.Context;

import com.zalvovan.Log;
import com.zalvovan.log.RequiredLog;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.ILogEvent;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.push.impl.PushImpl;
import com.zalvovan.uiview.Promotion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;

/**
 * Loads application's class(es)
 */
public class ClassLoader {
    private static final String TAG = ClassLoader.class.getName();

    /**
     * Range of UI view locations that the built-in Promotion view claims, passed unchanged to
     * setLocation and UIViewManager.
     */
    private static final int PROMOTION_VIEW_RANGE_LOWER = 1;
    private static final int PROMOTION_VIEW_RANGE_UPPER = 1000;

    /**
     * Host under which AppEventManager is registered with DeepLinkDispatcher, so links to this
     * host reach its onDeepLink.
     */
    private static final String HOST_APP_EVENT_MANAGER = "app.event.manager";

    /**
     * Element names are matched case-sensitively by the switch in loadXml, unlike attribute names,
     * which are compared ignoring case.
     */
    private static final String TAG_NAME_CHANNEL = "Channel";
    private static final String TAG_NAME_UIVIEW = "UIView";
    private static final String TAG_NAME_LOGEVENT = "LogEvent";
    private static final String TAG_NAME_DEEPLINK = "DeepLink";
    private static final String TAG_NAME_TRANSFER = "Transfer";
    private static final String TAG_NAME_REQUEST = "Request";
    private static final String TAG_NAME_TCP_SESSION = "TCPSession";

    private static final String ATTRIBUTE_NAME_CLASSNAME = "className";
    private static final String ATTRIBUTE_NAME_LOCATION = "location";
    private static final String ATTRIBUTE_NAME_HOST = "host";

    /**
     * Returns singleton(instance).
     * @return ClassLoader instance
     */
    public static ClassLoader getInstance() {
        return ClassLoaderHolder.instance;
    }

    /**
     * ClassLoaderHolder
     */
    private static class ClassLoaderHolder {
        /**
         * Built once, on first getInstance, by JVM class initialization.
         */
        static final ClassLoader instance = new ClassLoader();
    }

    /**
     * Constructor
     */
    private ClassLoader() {
    }

    /**
     * Loading Class
     * @param context Context
     */
    public void loadPlugin(Context context) {
        // Core components are registered before the XML is read, so they are in place even when
        // the file is absent or fails to parse.
        loadCoreClass();
        loadPluginClass(context);
    }

    /**
     * load core class
     */
    private void loadCoreClass() {
        // Core components use the same private add methods as XML entries, so each must also
        // implement ApplicationCallback and SessionCallback or the casts in addRequest throw
        // ClassCastException.
        addRequest(PushImpl.getInstance());
        addRequest(RequiredLog.getInstance());
        addUIView(PROMOTION_VIEW_RANGE_LOWER, PROMOTION_VIEW_RANGE_UPPER, Promotion.getInstance());
        addDeepLink(HOST_APP_EVENT_MANAGER, AppEventManager.getInstance());

        // Registered as a request, so TCPSessionManager gets application and session callbacks; it
        // is not added to its own session list here.
        addRequest(TCPSessionManager.getInstance());
    }

    /**
     * load nmplugin.xml file and register plugin
     * @param context Context
     */
    private void loadPluginClass(Context context) {
        // getIdentifier returns 0 when the package has no xml resource named nmplugin, and then
        // only the core components are registered.
        int resourceId = context.getResources().getIdentifier("nmplugin", "xml", context.getPackageName());
        if (resourceId == 0) {
            Log.e(TAG, "res/xml/nmplugin.xml file is not found.");
            return;
        }

        XmlPullParser parser = context.getResources().getXml(resourceId);
        loadXml(parser);
    }

    /**
     * load xml file
     * @param parser XmlPullParser
     */
    private void loadXml(XmlPullParser parser) {
        try {
            // A fresh parser reports START_DOCUMENT first; the loop visits every event until
            // END_DOCUMENT.
            int eventType = parser.getEventType();

            while (XmlPullParser.END_DOCUMENT != eventType) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        // Any other element name, such as an enclosing root, leaves -1 and is
                        // skipped, yet its children are still visited because next() walks every
                        // tag in document order.
                        int nodeIndex = -1;
                        switch (tagName) {
                            case TAG_NAME_CHANNEL: nodeIndex = 0; break;
                            case TAG_NAME_DEEPLINK: nodeIndex = 1; break;
                            case TAG_NAME_REQUEST: nodeIndex = 2; break;
                            case TAG_NAME_UIVIEW: nodeIndex = 3; break;
                            case TAG_NAME_LOGEVENT: nodeIndex = 4;  break;
                            case TAG_NAME_TCP_SESSION: nodeIndex = 5;  break;
                            case TAG_NAME_TRANSFER: nodeIndex = 6;  break;
                        }

                        switch (nodeIndex) {
                            case 0: addChannel(parser); break;
                            case 1: addDeepLink(parser); break;
                            case 2: addRequest(parser); break;
                            case 3: addUIView(parser); break;
                            case 4: addLogEvent(parser); break;
                            case 5: addTCPSession(parser); break;
                            case 6: addTransfer(parser); break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }

                // Attributes are readable only while the parser sits on the START_TAG, so each add
                // method must read them before this call advances it.
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Any exception ends parsing, including a NumberFormatException from a UIView location
            // or a ClassCastException from a callback cast; entries registered before it remain
            // registered.
            Log.w(TAG, "nmplugin.xml file parsing fail.");
            e.printStackTrace();
        }
    }

    /**
     * add Transfer from plugin.xml
     * @param parser XmlPullParser
     */
    private void addTransfer(XmlPullParser parser) {
        // If className appears more than once, the last value wins; if it is missing, className
        // stays null and getInstance rejects it.
        int count = parser.getAttributeCount();
        String className = null;

        for (int i = 0; i < count; ++i) {
            String attrName = parser.getAttributeName(i);
            if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME)) {
                className = parser.getAttributeValue(i);
            }
        }

        Object o = getInstance(className);
        if (o == null) {
            Log.e(TAG, "Create Request Object failure: object is null");
            return;
        }

        if (!(o instanceof ITransfer)) {
            Log.e(TAG, "Create Request Object failure: object is not ITransfer");
            return;
        }

        ITransfer transfer = (ITransfer)o;
        this.addTransfer(transfer);
    }

    /**
     * add Transfer
     * @param transfer ITransfer
     */
    private void addTransfer(ITransfer transfer) {
        TransferManager tm = TransferManager.getInstance();
        tm.addTransfer(transfer);
    }

    /**
     * add TCPSession from plugin.xml
     * @param parser XmlPullParser
     */
    private void addTCPSession(XmlPullParser parser) {
        int count = parser.getAttributeCount();
        String className = null;

        for (int i = 0; i < count; ++i) {
            String attrName = parser.getAttributeName(i);
            if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME)) {
                className = parser.getAttributeValue(i);
            }
        }

        Object o = getInstance(className);
        if (o == null) {
            Log.e(TAG, "Create Request Object failure: object is null");
            return;
        }

        if (!(o instanceof ITCPSession)) {
            Log.e(TAG, "Create Request Object failure: object is not ITCPSession");
            return;
        }

        ITCPSession session = (ITCPSession)o;
        this.addTCPSession(session);

        // Added to TCPSessionManager before these casts, so a plugin lacking ApplicationCallback
        // or SessionCallback stays in the manager but throws here, which also stops parsing in
        // loadXml.
        ActivityManager.getInstance().addApplicationCallback((ApplicationCallback) session);
        SessionImpl.getInstance().addSessionCallback((SessionCallback) session);
    }

    /**
     * add TCPSession
     * @param session ITCPSession
     */
    private void addTCPSession(ITCPSession session) {
        TCPSessionManager tsm = TCPSessionManager.getInstance();
        tsm.addTCPSession(session);
    }

    /**
     * add Request from plugin.xml
     * @param parser XmlPullParser
     */
    private void addRequest(XmlPullParser parser) {
        // Only className is read; registration goes through addRequest, which adds the object as
        // both an application callback and a session callback.
        int count = parser.getAttributeCount();
        String className = null;

        for (int i = 0; i < count; ++i) {
            String attrName = parser.getAttributeName(i);
            if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME)) {
                className = parser.getAttributeValue(i);
            }
        }

        Object o = getInstance(className);
        if (o == null) {
            Log.e(TAG, "Create Request Object failure: object is null");
            return;
        }

        if (!(o instanceof IRequest)) {
            Log.e(TAG, "Create Request Object failure: object is not IRequest");
            return;
        }

        IRequest request = (IRequest)o;
        this.addRequest(request);
    }

    /**
     * add Request
     * @param request IRequest
     */
    private void addRequest(IRequest request) {
        // Add Application Listener
        ActivityManager.getInstance().addApplicationCallback((ApplicationCallback) request);

        // Add Session Listener
        SessionImpl.getInstance().addSessionCallback((SessionCallback) request);
    }

    /**
     * remove Request
     * @param request IRequest
     */
    private void removeRequest(IRequest request) {
        // Remove Application Listener
        ActivityManager.getInstance().removeApplicationCallback((ApplicationCallback) request);

        // Remove Session Listener
        SessionImpl.getInstance().removeSessionCallback((SessionCallback) request);
    }

    /**
     * add UIView from plugin.xml
     * @param parser XmlPullParser
     */
    private void addUIView(XmlPullParser parser) {
        // Needs both className and location; other attributes are ignored, and a repeated
        // attribute keeps its last value.
        int count = parser.getAttributeCount();
        String className = null;
        String location = null;

        for (int i = 0; i < count; ++i) {
            String attrName = parser.getAttributeName(i);
            if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME)) {
                className = parser.getAttributeValue(i);
            } else if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME_LOCATION)) {
                location = parser.getAttributeValue(i);
            }
        }

        Object o = getInstance(className);
        if (o == null) {
            Log.e(TAG, "Create UIView Object failure: object is null");
            return;
        }

        if (!(o instanceof IUIView)) {
            Log.e(TAG, "Create UIView Object failure: object is not IUIView");
            return;
        }

        // Checked after getInstance, so the instance has already been obtained even when the entry
        // is then skipped.
        if (null == location) {
            Log.e(TAG, "Location is null");
            return;
        }

        IUIView uiView = (IUIView)o;

        // Location is a single number or a range of two numbers joined by dots. Example: "10..20"
        // has its first dot at 2 and last at 3, giving start 10 and end 20. "7" gives 7..7, and
        // "7." gives 7..7 through the trailing-dot case. The parts are not checked for start <=
        // end.
        int startIdx = location.indexOf(".");
        int nStart = 0;
        int nEnd = 0;
        // No ., just string
        if (-1 == startIdx) {
            // A non-numeric location such as "top" throws NumberFormatException here, which aborts
            // the whole parse.
            nStart = nEnd = Integer.parseInt(location);
        } else {
            // Using the last dot lets any number of dots separate the bounds; "..20" still fails,
            // because the empty text before the first dot is parsed as the start.
            int endIdx = location.lastIndexOf(".");
            nStart = Integer.parseInt(location.substring(0, startIdx));

            // When nothing follows the last dot, the view claims just the start slot.
            if (endIdx+1 < location.length())
                nEnd = Integer.parseInt(location.substring(endIdx+1));
            else
                nEnd = nStart;
        }

        // XML views and the built-in Promotion share this path, so their ranges land in the same
        // UIViewManager.
        this.addUIView(nStart, nEnd, uiView);
    }

    /**
     * add UIView
     * @param start start location
     * @param end end location
     * @param uiView IUIView
     */
    private void addUIView(int start, int end, IUIView uiView) {
        // Set claims boundary
        uiView.setLocation(start, end);

        // Add Application Listener
        ActivityManager.getInstance().addApplicationCallback((ApplicationCallback) uiView);

        // Add Session Listener
        SessionImpl.getInstance().addSessionCallback((SessionCallback) uiView);

        // Add UIView
        UIViewManager uiViewManager = UIViewManager.getInstance();
        // Runs after setLocation and the callback registrations, with the same start and end the
        // view was given, so the view knows its range before the manager receives it.
        uiViewManager.addUIView(start, end, uiView);
    }

    /**
     * add LogEvent from plugin.xml
     * @param parser XmlPullParser
     */
    private void addLogEvent(XmlPullParser parser) {
        // Log events are only added to LogImpl; unlike requests, they are not registered as
        // application or session callbacks.
        int count = parser.getAttributeCount();
        String className = null;

        for (int i = 0; i < count; ++i) {
            String attrName = parser.getAttributeName(i);
            if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME)) {
                className = parser.getAttributeValue(i);
            }
        }

        Object o = getInstance(className);
        if (o == null) {
            Log.e(TAG, "Create LogEvent Object failure: object is null");
            return;
        }

        if (!(o instanceof ILogEvent)) {
            Log.e(TAG, "Create LogEvent Object failure: object is not ILogEvent");
            return;
        }

        ILogEvent event = (ILogEvent) o;
        this.addLogEvent(event);
    }

    /**
     * add LogEvent
     * @param event ILogEvent
     */
    private void addLogEvent(ILogEvent event) {
        // Add Log Event
        LogImpl.getInstance().addLogEvent(event);
    }

    /**
     * add DeepLink from plugin.xml
     * @param parser XmlPullParser
     */
    private void addDeepLink(XmlPullParser parser) {
        // Needs both className and host; host is the key DeepLinkDispatcher uses to pick this
        // handler.
        int count = parser.getAttributeCount();
        String className = null;
        String host = null;

        for (int i = 0; i < count; ++i) {
            String attrName = parser.getAttributeName(i);
            if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME)) {
                className = parser.getAttributeValue(i);
            } else if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME_HOST)) {
                host = parser.getAttributeValue(i);
            }
        }

        Object o = getInstance(className);
        if (o == null) {
            Log.e(TAG, "Create DeepLink Object failure: object is null");
            return;
        }

        if (!(o instanceof IDeepLink)) {
            Log.e(TAG, "Create DeepLink Object failure: object is not IDeepLink");
            return;
        }

        // A deep link with no host is skipped only after its instance was obtained and
        // type-checked.
        if (null == host) {
            Log.e(TAG, "Host is null");
            return;
        }

        IDeepLink deepLink = (IDeepLink)o;
        this.addDeepLink(host, deepLink);
    }

    /**
     * add DeepLink
     * @param host host
     * @param deepLink IDeepLink
     */
    private void addDeepLink(String host, IDeepLink deepLink) {
        // Add DeepLink
        DeepLinkDispatcher.getInstance().addDeepLink(host, deepLink);
    }

    /**
     * add Channel from plugin.xml
     * @param parser XmlPullParser
     */
    private void addChannel(XmlPullParser parser) {
        // Channels become application callbacks and join ChannelManager; they are not registered
        // for session callbacks.
        int count = parser.getAttributeCount();
        String className = null;

        for (int i = 0; i < count; ++i) {
            String attrName = parser.getAttributeName(i);
            if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME)) {
                className = parser.getAttributeValue(i);
            }
        }

        Object o = getInstance(className);
        if (o == null) {
            Log.e(TAG, "Create Channel Object failure: object is null");
            return;
        }

        if (!(o instanceof IChannel)) {
            Log.e(TAG, "Create Channel Object failure: object is not IChannel");
            return;
        }

        IChannel channel = (IChannel)o;
        this.addChannel(channel);
    }

    /**
     * add Channel
     * @param channel IChannel
     */
    private void addChannel(IChannel channel) {
        // Add Application Listener
        ActivityManager.getInstance().addApplicationCallback((ApplicationCallback) channel);

        // Add Channel
        ChannelManager.getInstance().addChannel(channel);
    }

    /**
     * get instance with class name
     * @param className The name of the desired class.
     * @return instance
     */
    private Object getInstance(String className) {
        // Null means the element had no className attribute; callers then log their own failure
        // and skip the entry.
        if (null == className) {
            Log.w(TAG, "className is null");
            return null;
        }

        try {
            // Class.forName loads and initializes the class through this class's loader.
            Class<?> clazz = Class.forName(className);
            // getDeclaredMethod finds only a no-argument getInstance declared on that class
            // itself, not one it inherits. invoke(null) suits a static method; a non-static one
            // throws NullPointerException, which is not caught here and reaches loadXml.
            Method method = clazz.getDeclaredMethod("getInstance");
            return method.invoke(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Each of the four reflection failures prints its stack trace and ends here, so callers
        // see null and skip the entry.
        return null;
    }
}
