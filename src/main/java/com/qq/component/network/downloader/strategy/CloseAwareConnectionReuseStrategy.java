/*
 * Decides whether an HTTP connection may be reused after a response. It refuses reuse when the
 * request behind that response sent a Close token in its Connection header, and otherwise applies
 * the default HttpClient rule.
 */
package com.qq.component.network.downloader.strategy;

import org.apache.http.HeaderIterator;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.TokenIterator;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.protocol.HttpContext;

public class CloseAwareConnectionReuseStrategy extends DefaultConnectionReuseStrategy
{
  // A request sent with "Connection: Close" never keeps the connection alive
  @Override
  public boolean keepAlive(HttpResponse response, HttpContext context)
  {
    if (context != null)
    {
      // The request is read from the context's http.request attribute. With no context or no
      // request, only the default rule applies.
      HttpRequest request = (HttpRequest)context.getAttribute("http.request");
      if (request != null)
      {
        HeaderIterator headerIterator = request.headerIterator("Connection");
        if (headerIterator.hasNext())
        {
          try
          {
            // A Connection header may hold several comma-separated tokens, and each is compared
            // ignoring case. A header that fails to parse is ignored.
            TokenIterator tokenIterator = createTokenIterator(headerIterator);
            while (tokenIterator.hasNext())
            {
              if ("Close".equalsIgnoreCase(tokenIterator.nextToken()))
                return false;
            }
          }
          catch (ParseException parseException)
          {
          }
        }
      }
    }
    return super.keepAlive(response, context);
  }
}
