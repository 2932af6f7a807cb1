/*
 * Creates SocketImpl instances from either a delegate factory or a class instantiated by
 * reflection, and wraps each non-null result in a MonitoredSocketImpl. Each constructor sets only
 * one source, and the factory is checked first. isImplAvailable probes that same source by
 * building a throwaway instance.
 */
package net.zalvovan.crash.impl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketImpl;
import java.net.SocketImplFactory;

final class SocketImplFactoryWrapper implements SocketImplFactory
{
    private Class implClass;
    private SocketImplFactory factory;

    public SocketImplFactoryWrapper(Class implClass)
    {
        this.implClass = implClass;
    }

    public SocketImplFactoryWrapper(SocketImplFactory factory)
    {
        this.factory = factory;
    }

    public final boolean isImplAvailable()
    {
        Object isImpl = null;
        Throwable error = null;
        try
        {
            if (this.factory != null)
            {
                isImpl = this.factory.createSocketImpl();
            }
            else
            {
                isImpl = this.implClass.newInstance();
            }

        }
        catch (InstantiationException ex)
        {
            error = ex;
        }
        catch (IllegalAccessException ex)
        {
            error = ex;
        }

        // A probe counts as successful only when an instance was created and neither caught
        // exception occurred.
        if (isImpl != null && error == null) return true;

        // Classes whose name contains "SocksSocketImpl" count as available even when the plain
        // newInstance probe fails, because createSocketImpl retries them through an accessible
        // declared constructor.
        if (this.implClass != null && this.implClass.getCanonicalName().contains("SocksSocketImpl"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public final SocketImpl createSocketImpl()
    {
        Object result = null;

        if (this.factory != null)
        {
            result = this.factory.createSocketImpl();
        }
        else
        {
            try
            {
                result = this.implClass.newInstance();
            }
            catch (InstantiationException ex)
            {
            }
            catch (IllegalAccessException ex)
            {
            }

            //SocksSocketImpl 通过无参构造方法创建
            if (this.implClass != null && this.implClass.getCanonicalName().contains("SocksSocketImpl"))
            {
                try
                {
                    // getDeclaredConstructor also finds a non-public no-arg constructor, and
                    // setAccessible allows it to be invoked. Any failure here is swallowed, so
                    // result keeps whatever the first attempt produced, possibly null.
                    Constructor defaultConstructor = this.implClass.getDeclaredConstructor();
                    if (defaultConstructor != null)
                    {
                        defaultConstructor.setAccessible(true);
                        result = defaultConstructor.newInstance();
                    }
                }
                catch (NoSuchMethodException e) {

                } catch (InstantiationException e)
                {

                } catch (IllegalAccessException e) {

                } catch (IllegalArgumentException e) {

                } catch (InvocationTargetException e) {

                }

            }
        }

        // A null result is returned unwrapped, so callers receive null when every creation attempt
        // failed.
        if (result != null)
        {
            result = new MonitoredSocketImpl((SocketImpl)result);
        }

        return (SocketImpl)result;
    }
}
