/*
 * Wraps an output stream so that an HTTP request written through it is recorded on the
 * NetworkBreadcrumb registered for the current thread. Each array write goes to the wrapped stream
 * first; then the byte count is added to the breadcrumb and, until a method has been found, the
 * written text is parsed for the request line and Host header. A breadcrumb that was already
 * logged is reset before new bytes are counted, so a reused stream starts a fresh record. An
 * IOException from the wrapped stream is logged on the breadcrumb and rethrown unchanged.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;
import android.util.Patterns;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HttpRequestTrackingStream extends OutputStream {

    private static Pattern URL_PATTERN;
    /**
     * Method names are matched exactly and case-sensitively against the request-line tokens.
     */
    private static Set HTTP_METHODS;

    static
    {
        URL_PATTERN = Patterns.WEB_URL;
        HTTP_METHODS = new HashSet();
        HTTP_METHODS.add("GET");
        HTTP_METHODS.add("POST");
        HTTP_METHODS.add("HEAD");
        HTTP_METHODS.add("PUT");
        HTTP_METHODS.add("DELETE");
        HTTP_METHODS.add("TRACE");
        HTTP_METHODS.add("OPTIONS");
        HTTP_METHODS.add("CONNECT");
        HTTP_METHODS.add("PATCH");
    }

    public HttpRequestTrackingStream(OutputStream stream)
    {
        out = stream;
        // Looked up once by thread id; when nothing is registered it is null and the stream only
        // passes data through.
        transaction = BreadcrumbRegistryHolder.registry.find(Thread.currentThread().getId());
    }

    @Override
    public final void close() throws IOException
    {
        try
        {
            out.close();
        }
        catch (IOException e)
        {
            if (transaction != null)
                transaction.logBreadcrumb(e);

            // The same exception is rethrown, so callers see the wrapped stream's failure
            // unchanged.
            throw e;
        }
    }

    @Override
    public final void flush() throws IOException
    {
        try
        {
            out.flush();
        }
        catch (IOException e)
        {
            if (transaction != null)
                transaction.logBreadcrumb(e);

            throw e;
        }
    }

    @Override
    public final void write(byte[] buffer) throws IOException
    {
        try
        {
            out.write(buffer);
            if (transaction != null)
            {
                // Reset comes before counting, so the bytes of a new request are not added to the
                // previous logged one.
                resetTransaction(transaction);
                transaction.addRequestVolume(buffer.length);
                // Parsing stops once a method is known, so later body chunks are only counted.
                if (!transaction.isMethodSet())
                    parseRequest(new String(buffer));
            }
        }
        catch (IOException e)
        {
            if (transaction != null)
                transaction.logBreadcrumb(e);
            throw e;
        }
    }

    @Override
    public final void write(byte[] buffer, int offset, int length) throws IOException
    {
        try
        {
            out.write(buffer, offset, length);
            if (transaction != null)
            {
                resetTransaction(transaction);
                transaction.addRequestVolume(length);

                if (!transaction.isMethodSet())
                    parseRequest(new String(buffer, offset, length));
            }
        }
        catch (IOException e)
        {
            if (transaction != null)
                transaction.logBreadcrumb(e);
            throw e;
        }
    }

    /**
     * Single-byte writes are passed on but neither counted nor parsed.
     */
    @Override
    public final void write(int oneByte) throws IOException
    {
        try
        {
            out.write(oneByte);
        }
        catch (IOException e)
        {
            if (transaction != null)
                transaction.logBreadcrumb(e);
            throw e;
        }
    }

    private void parseRequest(String request)
    {
        // Only the first line is split on whitespace. For "GET /a?b=1 HTTP/1.1" the method becomes
        // GET and the path "/a", with the query dropped.
        String lines[] = request.split("\\r\\n");
        
        String metaInfo[] = lines[0].split("\\s+");
        for (int i = 0; i < metaInfo.length; i++)
        {
            if (HTTP_METHODS.contains(metaInfo[i]))
            {
                transaction.setMethod(metaInfo[i]);
                // A CONNECT request has its protocol set to "http".
                if (transaction.getMethod().equals("CONNECT"))
                    transaction.setProtocol("http");
            }

            if (i == 1 && !transaction.isUrlSet())
            {
                if (metaInfo[i].toLowerCase().startsWith("http"))
                {
                    transaction.setUrl(metaInfo[i]);
                }
                else
                {
                    String url[] = metaInfo[i].split("\\?");
                    transaction.setPath(url[0]);					
                }
            }
        }

        // Without a full URL, the host comes from the first "Host:" header the web URL pattern
        // finds a match in.
        if (!transaction.isUrlSet())
        {
            for (int lineIndex = 1; lineIndex < lines.length; lineIndex++)
            {
                if (lines[lineIndex].toLowerCase().startsWith("host:"))
                {
                    Matcher matcher = URL_PATTERN.matcher(lines[lineIndex]);
                    if (matcher.find())
                    {
                        transaction.setHost(matcher.group());
                        break;
                    }
                }
            }
        }

        // Text with no recognised method is not treated as HTTP: the registration for this thread
        // is removed and the stream stops tracking.
        if (TextUtils.isEmpty(transaction.getMethod()))
        {
            BreadcrumbRegistryHolder.registry.unregister(Thread.currentThread().getId());
            transaction = null;
        }
    }

    private static void resetTransaction(NetworkBreadcrumb transaction)
    {
        // Only a breadcrumb already logged is cleared; one still in progress keeps its fields and
        // volumes.
        if (transaction.isLogged())
        {
            transaction.clearUrlSet(false);
            transaction.clearMethodSet(false);
            transaction.setHeaderParsed(false);
            transaction.setHeadersComplete(false);
            transaction.clearBody();
            transaction.resetRequestVolume(0L);
            transaction.setResponseVolume(0L);			
            transaction.clearLogged(false);
            transaction.reset();
            // The response code starts at 200 and the start time at the moment of reset.
            transaction.setResponseCode(200);
            transaction.markStartTime(System.currentTimeMillis());
        }
    }

    private final OutputStream out;
    private NetworkBreadcrumb transaction;
}
