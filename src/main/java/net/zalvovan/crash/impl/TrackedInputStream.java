/*
 * Wraps a network response stream and records the HTTP exchange in the NetworkBreadcrumb
 * registered for the constructing thread. Each read marks first-byte time and adds its byte count
 * to the response volume. Until the headers are complete, array reads copy text into the
 * breadcrumb to find the status code, Content-Length and chunked encoding. trackChunk then decides
 * when the response has ended and logs the breadcrumb. IO errors are logged to the breadcrumb and
 * rethrown, and with no breadcrumb the stream only forwards calls.
 */
package net.zalvovan.crash.impl;

import java.io.IOException;
import java.io.InputStream;

final class TrackedInputStream extends InputStream {
	private final InputStream wrapped;
	/**
	 * Both the registry lookup and the later unregister in parseHeaders use this id.
	 */
	private final long threadId;
	private NetworkBreadcrumb breadcrumb;
	/**
	 * -1 means unknown; it is set from the first Content-Length header seen.
	 */
	private long contentLength;
	/**
	 * Holds the header length within the accumulated body text, so headers plus body equal
	 * bodyStartOffset + contentLength.
	 */
	private long bodyStartOffset;
	
	public TrackedInputStream(InputStream is) {
		threadId = Thread.currentThread().getId();
		breadcrumb = BreadcrumbRegistryHolder.registry.find(threadId);
		
		contentLength = -1L;
		bodyStartOffset = -1L;
		
		wrapped = is;
		if(breadcrumb != null)
			breadcrumb.setProtocol("http");
	}
	
	/**
	 * The ssl argument is never read; choosing this overload is enough to mark the protocol https.
	 */
	public TrackedInputStream(InputStream is, boolean ssl) {
		threadId = Thread.currentThread().getId();
		breadcrumb = BreadcrumbRegistryHolder.registry.find(threadId);
		
		contentLength = -1L;
		bodyStartOffset = -1L;
		
		wrapped = is;
		if(breadcrumb != null)
			breadcrumb.setProtocol("https");
	}
	
	public final int available() throws IOException {
		try {
			return wrapped.available();
		} catch(IOException e) {
			if(breadcrumb != null) {
				breadcrumb.logBreadcrumb(e);
			}
			throw e;
		}
	}

	public final void close() throws IOException {
		try {
			wrapped.close();		
		} catch(IOException e) {
			if(breadcrumb != null) {
				breadcrumb.logBreadcrumb(e);
			}
			throw e;
		}
	}

	public final void mark(int readLimit) {
		wrapped.mark(readLimit);
	}

	public final boolean markSupported() {
		return wrapped.markSupported();
	}

	public final int read(byte[] buffer) throws IOException {
		try {
			int ret = wrapped.read(buffer);
			if(breadcrumb != null) {
				breadcrumb.markFirstByte(System.currentTimeMillis());
				
				// An end-of-stream result of -1 adds nothing to the volume.
				if(ret >= 0) {
					breadcrumb.addResponseVolume(ret);
				}
				
				if(breadcrumb.isHeadersComplete() == false) {
					// Text is decoded with the platform default charset. A read of 0 or -1 bytes
					// yields empty text, so both helpers still run.
					String raw = ret > 0 ? new String(buffer, 0, ret) : "";
					parseHeaders(raw);
					trackChunk(raw);
				}
				
				// This also runs right after parseHeaders sets chunked, so the same buffer can be
				// scanned twice for the "0" line.
				if(breadcrumb.isChunked() == true) {
					trackChunk(ret > 0 ? new String(buffer, 0, ret) : "");
				}
			}
			
			return ret;
		} catch(IOException e) {
			if(breadcrumb != null) {
				breadcrumb.logBreadcrumb(e);
			}
			throw e;
		}
	}

	public final int read(byte[] buffer, int offset, int count) throws IOException {
		try {
			int ret = wrapped.read(buffer, offset, count);
			if(breadcrumb != null) {
				breadcrumb.markFirstByte(System.currentTimeMillis());
				
				if(ret >= 0) {
					breadcrumb.addResponseVolume(ret);
				}
				
				if(breadcrumb.isHeadersComplete() == false) {
					String raw = ret > 0 ? new String(buffer, offset, ret) : "";
					parseHeaders(raw);
					trackChunk(raw);
				}
				
				if(breadcrumb.isChunked() == true) {
					trackChunk(ret > 0 ? new String(buffer, offset, ret) : "");
				}
			}
			
			return ret;
		} catch(IOException e) {
			if(breadcrumb != null) {
				breadcrumb.logBreadcrumb(e);
			}
			throw e;
		}
	}

	public final int read() throws IOException {
		try {
			int ret = wrapped.read();
			if(breadcrumb != null) {
				breadcrumb.markFirstByte(System.currentTimeMillis());

				if(ret >= 0) {
					breadcrumb.addResponseVolume(1);
				}

				// Single-byte reads never call parseHeaders, so only array reads can complete the
				// headers.
				if(breadcrumb.isHeadersComplete() == false) {
					if(bodyStartOffset == -1)
						bodyStartOffset = ret;					
					trackChunk("");
				}

				if(breadcrumb.isChunked() == true) {
					trackChunk("");
				}
			}

			return ret;
		} catch(IOException e) {
			if(breadcrumb != null) {
				breadcrumb.logBreadcrumb(e);
			}
			throw e;
		}
	}

	public final synchronized void reset() throws IOException {
		try {
			wrapped.reset();
		} catch(IOException e) {
			if(breadcrumb != null) {
				breadcrumb.logBreadcrumb(e);
			}
			throw e;
		}
	}

	public final long skip(long byteCount) throws IOException {
		try {
			return wrapped.skip(byteCount);
		} catch(IOException e) {
			if(breadcrumb != null) {
				breadcrumb.logBreadcrumb(e);
			}
			throw e;
		}
	}
	
	/**
	 * Decides whether the response has ended. In chunked mode it splits on CRLF and logs once a
	 * line is exactly "0", the zero-length last chunk. Otherwise, with a known length, it sets the
	 * volume to headers plus body (120 header chars + 512 = 632), logs, and resets both fields.
	 * With no known length it logs when available() reports nothing left.
	 */
	private void trackChunk(String raw) {
		if(breadcrumb.isChunked() == true) {
			String[] lines = raw.split("\\r\\n");
			String[] chunkLines = lines;
			
			int lineCount = chunkLines.length;
			for(int index = 0; index < lineCount; index++) {
				String line = chunkLines[index];
				if(line.equals("0")) {
					breadcrumb.logBreadcrumb(null);
					return;
				}
			}
		} else {
			try {
				if(contentLength != -1L) {
					breadcrumb.setResponseVolume(bodyStartOffset + contentLength);
					breadcrumb.logBreadcrumb(null);
					bodyStartOffset = -1;
					contentLength = -1;
					return;
				}
				
				if(available() <= 0) {
					breadcrumb.logBreadcrumb(null);
				}
			} catch(IOException e) {}
		}
		
	}

	/**
	 * Appends the text to the breadcrumb body, cut just after the first CRLFCRLF, until a split
	 * line is empty. It then scans the whole body for chunked Transfer-Encoding and the first
	 * Content-Length. Token 1 of the status line gives the code, for example "HTTP/1.1 200 OK"
	 * yields 200. A non-numeric token unregisters this thread's breadcrumb.
	 */
	private void parseHeaders(String header) {
		String[] lines = header.split("\\r\\n");
		
		if(header.contains("\r\n\r\n"))
			header = header.substring(0, header.indexOf("\r\n\r\n") + 4);

		breadcrumb.appendBody(header);
		String[] rawLines = lines;
		int lineCount = rawLines.length;
		
		for(int index = 0; index < lineCount; index++) {			
			String line = rawLines[index];
			if(line.equals("")) {
				breadcrumb.setHeadersComplete(true);
				// The body holds every piece appended across reads, so this is the full header
				// length.
				bodyStartOffset = breadcrumb.getBody().length();
				
				String raw = breadcrumb.getBody();
				String[] headerLines = raw.split("\\r\\n");

			    for (String s : headerLines) {
			    	if (s.startsWith("Transfer-Encoding:")) {
			    		String[] heads = s.split("\\s+");
			    		if (heads.length >= 2 && heads[1].equalsIgnoreCase("chunked")) {
			    			breadcrumb.setChunked(true);
			    		}
			    	} else if (s.startsWith("Content-Length:") && contentLength == -1L) {
			    		String[] heads = s.split("\\s+");
			    		if (heads.length >= 2) {
			    			try {
			    				contentLength = Long.valueOf(heads[1]).longValue();
			    			} catch (NumberFormatException nfe) {}
			    		}
			    	}			    	
			    	// Once chunked encoding is found the scan stops, so any later Content-Length
			    	// line is never read.
			    	if (breadcrumb.isChunked() == true) {
			    		break;
			    	}
			    }
				
				if(breadcrumb.isHeaderParsed() == false) {
					String[] headerParams = headerLines[0].split("\\s+");
					
					for(int i = 0; i < headerParams.length; i++) {
						if(1 == i) {
							try {
								breadcrumb.setResponseCode(Integer.parseInt(headerParams[i]));
								breadcrumb.setHeaderParsed(true);
							} catch(NumberFormatException e) {
								BreadcrumbRegistryHolder.registry.unregister(threadId);
								break;
							}
						}
					}
				}
				
				breadcrumb.clearBody();
				return;
			}
		}
		
	}
}
