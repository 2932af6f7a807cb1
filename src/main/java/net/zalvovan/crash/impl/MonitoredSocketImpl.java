/*
 * Wraps another SocketImpl so that each socket operation is forwarded to it while network events
 * are recorded on a breadcrumb tied to the thread that built the wrapper. A static initializer
 * looks up SocketImpl's protected fields and twenty declared methods by reflection, and each
 * override calls the matching delegate method through invokeDelegate by its array index. After
 * each forwarded call, the delegate's address, descriptor and ports are copied into this object's
 * inherited fields, so checks such as ensureOpen see the delegate's state. Failures come back as
 * returned exception objects, which the overrides log and turn into IOException or
 * SocketException.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;

final class MonitoredSocketImpl extends SocketImpl
{
    /**
     * Target of every forwarded call; if null, invokeDelegate returns null for every method.
     */
    private SocketImpl delegate;
    /**
     * Id of the constructing thread, kept so close can unregister the breadcrumb under the same
     * key it was looked up with.
     */
    private long threadId;
    /**
     * Shared by every wrapper built on the same thread, because the constructor reuses whatever
     * the registry already holds for that thread id.
     */
    private NetworkBreadcrumb breadcrumb;
    /**
     * True only when every field and method lookup below succeeded; invokeDelegate refuses to
     * forward otherwise.
     */
    private static boolean reflectionReady;
    private static Field addressField, fdField, localPortField, portField;
    /**
     * Indexed lookup table; the integer each override passes to invokeDelegate is its position
     * here.
     */
    private static Method [] socketImplMethods;

    static
    {
        // Sized for exactly the twenty entries filled at indices 0 to 19 below.
        socketImplMethods = new Method[20];

        reflectionReady = false;

        try
        {
            // These are the protected fields of SocketImpl; reading them from the delegate needs
            // reflection because the delegate is a different instance.
            addressField = SocketImpl.class.getDeclaredField("address");
            fdField = SocketImpl.class.getDeclaredField("fd");
            localPortField = SocketImpl.class.getDeclaredField("localport");
            portField = SocketImpl.class.getDeclaredField("port");

            final AccessibleObject[] socketImplFields = {addressField, fdField, localPortField, portField};

            for (AccessibleObject accessibleObject : socketImplFields)
            {
                //noinspection ConstantConditions
                if (accessibleObject != null)
                {
                    // Needed because the fields are protected and the delegate may belong to
                    // another package.
                    accessibleObject.setAccessible(true);
                }
            }

            // Each entry must keep the index its override uses; for example,
            // connect(SocketAddress, int) is 5, so inserting a line here would shift every later
            // call.
            socketImplMethods[0] = SocketImpl.class.getDeclaredMethod("accept", SocketImpl.class);
            socketImplMethods[1] = SocketImpl.class.getDeclaredMethod("available");
            socketImplMethods[2] = SocketImpl.class.getDeclaredMethod("bind", InetAddress.class, int.class);
            socketImplMethods[3] = SocketImpl.class.getDeclaredMethod("close");
            socketImplMethods[4] = SocketImpl.class.getDeclaredMethod("connect", InetAddress.class, int.class);
            socketImplMethods[5] = SocketImpl.class.getDeclaredMethod("connect", SocketAddress.class, int.class);
            socketImplMethods[6] = SocketImpl.class.getDeclaredMethod("connect", String.class, int.class);
            socketImplMethods[7] = SocketImpl.class.getDeclaredMethod("create", boolean.class);
            socketImplMethods[8] = SocketImpl.class.getDeclaredMethod("getFileDescriptor");
            socketImplMethods[9] = SocketImpl.class.getDeclaredMethod("getInetAddress");
            socketImplMethods[10] = SocketImpl.class.getDeclaredMethod("getInputStream");
            socketImplMethods[11] = SocketImpl.class.getDeclaredMethod("getLocalPort");
            socketImplMethods[12] = SocketImpl.class.getDeclaredMethod("getOutputStream");
            socketImplMethods[13] = SocketImpl.class.getDeclaredMethod("getPort");
            socketImplMethods[14] = SocketImpl.class.getDeclaredMethod("listen", int.class);
            socketImplMethods[15] = SocketImpl.class.getDeclaredMethod("sendUrgentData", int.class);
            socketImplMethods[16] = SocketImpl.class.getDeclaredMethod("setPerformancePreferences", int.class, int.class, int.class);
            socketImplMethods[17] = SocketImpl.class.getDeclaredMethod("shutdownInput");
            socketImplMethods[18] = SocketImpl.class.getDeclaredMethod("shutdownOutput");
            socketImplMethods[19] = SocketImpl.class.getDeclaredMethod("supportsUrgentData");

            for (Method mtd : socketImplMethods)
            {
                //noinspection ConstantConditions
                if (mtd != null)
                {
                    // Lets invoke reach protected methods on a delegate of another class.
                    mtd.setAccessible(true);
                }
            }

            // Reached only if no lookup threw, so a single missing member leaves forwarding
            // disabled for every instance.
            reflectionReady = true;
        }
        catch (NoSuchFieldException e)
        {
            reflectionReady = false;
        }
        catch (NoSuchMethodException e)
        {
            reflectionReady = false;
        }
        catch (SecurityException e)
        {
            reflectionReady = false;
        }
    }

    /**
     * Reuses or creates the per-thread breadcrumb, then copies the delegate's current fields so
     * this wrapper starts with the same address, descriptor and ports.
     */
    @SuppressWarnings("WeakerAccess")
    public MonitoredSocketImpl(SocketImpl delegate)
    {
        this.delegate = delegate;

        // A plain labeled block: it scopes nothing and takes no lock.
        syncThread: {
            threadId = Thread.currentThread().getId();

            // A second socket opened on the same thread finds the first one's breadcrumb here, so
            // their events accumulate on one record.
            breadcrumb = BreadcrumbRegistryHolder.registry.find(threadId);

            if (breadcrumb == null) {
                breadcrumb = new NetworkBreadcrumb();

                BreadcrumbRegistryHolder.registry.register(Thread.currentThread().getId(), breadcrumb);
            }
        }

        syncFields();
    }

    /**
     * Returns the delegate method's result, the caught reflection exception as a value, or null
     * when forwarding is disabled; callers tell these apart with instanceof.
     */
    private Object invokeDelegate(int index, Object[] args)
    {
        if (delegate != null && reflectionReady)
        {
            try
            {
                return socketImplMethods[index].invoke(delegate, args);
            }
            catch (IllegalAccessException|InvocationTargetException ex)
            {
                // Returned rather than thrown; for an InvocationTargetException, getCause holds
                // the exception the delegate itself threw.
                return ex;
            }
            finally
            {
                // Runs on success and on failure, so fields such as fd follow the delegate after
                // every forwarded call, including a close or failed connect.
                syncFields();
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Mirrors the delegate's four fields into this instance; if reading them is refused, the
     * earlier values stay.
     */
    private void syncFields()
    {
        try
        {
            //设置地址
            this.address = (InetAddress)addressField.get(delegate);
            this.fd = (FileDescriptor)fdField.get(delegate);
            this.port = (Integer)portField.get(delegate);
            this.localport = (Integer)localPortField.get(delegate);
            // The DNS details are recorded only once per breadcrumb: after a non-empty CNAME is
            // stored, later syncs skip this even if the address changes.
            if (address != null && TextUtils.isEmpty(breadcrumb.getDnsCName())) {
                //设置cname
                breadcrumb.setDnsCName(address.getCanonicalHostName());
                //设置IP地址
                breadcrumb.setDnsARecord(this.address.getHostAddress());
            }
        }
        catch (IllegalAccessException ex)
        {
        }
    }

    @Override
    public final void accept(SocketImpl sock) throws IOException
    {
        // A delegate IOException is rethrown unchanged; any other failure becomes a
        // SocketException.
        Object obj = this.invokeDelegate(0, new Object[] {sock});
        if (obj instanceof Exception)
        {
            Throwable cause = ((Exception)obj).getCause();
            throw cause instanceof IOException ? (IOException)cause : toSocketException(obj);
        }
    }

    @Override
    public final int available() throws SocketException
    {
        try
        {
            // Relies on fd copied by the last sync, so a socket whose connect failed is reported
            // closed here.
            this.ensureOpen();
            Object obj = this.invokeDelegate(1, new Object[0]);
            // Anything but an Integer counts as failure; for example, a null result from disabled
            // forwarding becomes a SocketException reading "Socket delegate unavailable".
            if (!(obj instanceof Integer))
            {
                throw toSocketException(obj);
            }
            return (Integer)obj;
        }
        catch (IOException e) {
            // The exception is logged on the breadcrumb and then rethrown, so callers still see
            // it.
            if (breadcrumb != null) {
                breadcrumb.logBreadcrumb(e);
            }
            throw e;
        }
    }

    @Override
    public final void bind(InetAddress host, int port) throws IOException
    {
        Object obj = this.invokeDelegate(2, new Object[] {host, port});
        if (obj instanceof Exception)
        {
            throw toSocketException(obj);
        }
    }

    @Override
    public final void close()
    {
        this.invokeDelegate(3, new Object[0]);
        // Removes the registry entry for the whole thread, which other wrappers built on that
        // thread also share.
        BreadcrumbRegistryHolder.registry.unregister(threadId);
    }

    @Override
    public final void connect(InetAddress address, int port) throws IOException {
        Object obj = this.invokeDelegate(4, new Object[]{address, port});
        // Only connect failures are logged here, before the cause is inspected.
        if (obj instanceof Exception) {
            if (breadcrumb != null) {
                breadcrumb.logBreadcrumb((Exception) obj);
            }

            Class<IOException> ioexClass = IOException.class;
            Exception ex = (Exception) obj;
            if (ioexClass.isAssignableFrom(ex.getCause().getClass())) {
                // Clearing fd makes later ensureOpen calls throw "Socket is Closed" for stream and
                // available requests.
                this.fd = null;
                throw (IOException) ex.getCause();
            }
        }
    }

    @Override
    public final void connect(SocketAddress remoteAddr, int timeoutMs) throws IOException
    {
        Object obj = this.invokeDelegate(5, new Object[] {remoteAddr, timeoutMs});
        if (obj instanceof Exception)
        {
            if (breadcrumb != null) {
                breadcrumb.logBreadcrumb((Exception)obj);
            }

            Class<IOException> ioexClass = IOException.class;
            Exception ex = (Exception)obj;
            if (ioexClass.isAssignableFrom(ex.getCause().getClass()))
            {
                this.fd = null;
                throw (IOException)ex.getCause();
            }
        }
    }

    @Override
    public final void connect(String host, int port) throws IOException
    {
        Object obj = this.invokeDelegate(6, new Object[] {host, port});
        if (obj instanceof Exception)
        {
            if (breadcrumb != null) {
                breadcrumb.logBreadcrumb((Exception)obj);
            }

            Class<IOException> ioexClass = IOException.class;
            Exception ex = (Exception)obj;
            if (ioexClass.isAssignableFrom(ex.getCause().getClass()))
            {
                this.fd = null;
                throw (IOException)ex.getCause();
            }
        }
    }

    @Override
    public final void create(boolean stream)
    {
        // Creation marks the start time from which the breadcrumb's connection timing is measured.
        this.invokeDelegate(7, new Object[] {stream});
        //记录开始时间和网络类型
        breadcrumb.markStartTime(System.currentTimeMillis());
        // Records the network type current at socket creation, not at connect time.
        breadcrumb.setNetworkKind(NetworkStateHelper.getNetworkType());
    }

    @Override
    public final FileDescriptor getFileDescriptor()
    {
        // Returns the delegate's descriptor directly; the field copy in fd may differ until the
        // next sync.
        return (FileDescriptor)this.invokeDelegate(8, new Object[0]);
    }

    @Override
    public final InetAddress getInetAddress()
    {
        return (InetAddress)this.invokeDelegate(9, new Object[0]);
    }

    @Override
    public final InputStream getInputStream() throws SocketException
    {
        try
        {
            this.ensureOpen();

            Object obj = this.invokeDelegate(10, new Object[0]);
            if (obj instanceof Exception)
            {
                throw toSocketException(obj);
            }
            InputStream delegateStream = (InputStream)obj;

            // Prevents a second layer of tracking when the delegate already returns a tracked
            // stream.
            if (!(delegateStream instanceof TrackedInputStream))
            {
                TrackedInputStream inputStream = new TrackedInputStream(delegateStream);

                return inputStream;
            }
            else
            {
                return delegateStream;
            }
        }
        catch (IOException e)
        {
            if (breadcrumb != null)
            {
                breadcrumb.logBreadcrumb(e);
            }

            throw e;
        }
    }

    @Override
    public final int getLocalPort()
    {
        return (Integer)this.invokeDelegate(11, new Object[0]);
    }

    @Override
    public final OutputStream getOutputStream() throws SocketException
    {
        try
        {
            this.ensureOpen();

            Object obj = this.invokeDelegate(12, new Object[0]);
            if (obj instanceof Exception)
            {
                throw toSocketException(obj);
            }
            OutputStream delegateStream = (OutputStream)obj;

            // Same single-wrap rule as getInputStream, using the output tracking stream.
            if (!(delegateStream instanceof HttpRequestTrackingStream))
            {
                HttpRequestTrackingStream outputStream = new HttpRequestTrackingStream(delegateStream);

                return outputStream;
            }
            else
            {
                return delegateStream;
            }
        }
        catch (IOException e)
        {
            if (breadcrumb != null)
            {
                breadcrumb.logBreadcrumb(e);
            }

            throw e;
        }
    }

    @Override
    public final int getPort()
    {
        return (Integer)this.invokeDelegate(13, new Object[0]);
    }

    @Override
    public final void listen(int localPort)
    {
        this.invokeDelegate(14, new Object[] {localPort});
    }

    @Override
    public final void sendUrgentData(int value)
    {
        this.invokeDelegate(15, new Object[] {value});
    }

    @Override
    public final void setPerformancePreferences(int connectionTime, int latency, int bandwidth)
    {
        this.invokeDelegate(16, new Object[] {connectionTime, latency, bandwidth});
    }

    @Override
    public final void shutdownInput()
    {
        this.invokeDelegate(17, new Object[0]);
    }

    @Override
    public final void shutdownOutput()
    {
        this.invokeDelegate(18, new Object[0]);
    }

    @Override
    public final boolean supportsUrgentData()
    {
        // An empty Class array serves as the empty argument list, just as an empty Object array
        // would.
        return (Boolean)this.invokeDelegate(19, new Class[0]);
    }

    @Override
    public final Object getOption(int optID) throws SocketException
    {
        // Called directly rather than through reflection, because getOption is public on the
        // delegate.
        try
        {
            return delegate.getOption(optID);
        }
        catch (IOException e)
        {
            if (breadcrumb != null)
            {
                breadcrumb.logBreadcrumb(e);
            }

            throw e;
        }
    }

    @Override
    public final void setOption(int optID, Object val) throws SocketException
    {
        try
        {
            // Forwarded directly like getOption; failures are logged and rethrown unchanged.
            delegate.setOption(optID, val);
        }
        catch (IOException e)
        {
            if (breadcrumb != null)
            {
                breadcrumb.logBreadcrumb(e);
            }

            throw e;
        }
    }

    @Override
    public final String toString()
    {
        // Delegates so that log output shows the real socket rather than this wrapper.
        return delegate.toString();
    }

    private static SocketException toSocketException(Object obj)
    {
        // Unwraps reflection's wrapper so that a SocketException thrown by the delegate is
        // returned as it is.
        Throwable cause = obj instanceof InvocationTargetException ? ((InvocationTargetException)obj).getCause() : (Throwable)obj;
        if (cause instanceof SocketException)
        {
            return (SocketException)cause;
        }
        // A null cause means forwarding was disabled or produced no result; otherwise the cause's
        // text becomes the message and the cause is chained.
        SocketException ex = new SocketException(cause == null ? "Socket delegate unavailable" : cause.toString());
        ex.initCause(cause);
        return ex;
    }

    private void ensureOpen() throws SocketException
    {
        // An fd that is present but no longer valid is treated the same as a missing one.
        if (this.fd == null || !this.fd.valid())
        {
            throw new SocketException("Socket is Closed");
        }
    }
}
