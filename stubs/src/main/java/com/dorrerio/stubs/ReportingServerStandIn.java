package com.dorrerio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the collector's reporting server (rum.conf or Mongo RUM_CONFIG_<cid>
 * NV_REPORTING_SERVER_IP/PORT), which answers from the sessions it holds in memory. Its live
 * records are read at each request from a folder: <folder>/<object>.txt (session.txt, page.txt),
 * one record a line, fields separated by '|', as the server answers them (a session record has
 * at least 52 fields: 0 sid, 1 start, 6 client ip, 8 login id (Base64 of the reversed id), 34
 * channel, 39 store, 40 terminal, the last field its event ids; a page record: 0 sid, 1 page
 * instance, 32 transaction id).
 * GET /nvreporting?object=..&action=data|count&count=..&channel=..&filterlist=..&sid=..&clientip=..
 * &emailid=..&storeid=..&terminalid=..&transactionid=.. keeps the records of object matching every
 * filter given (channel -1 = any; filterlist = event ids the session must all have; transactionid
 * = a page of the session carries it), sessions newest first, pages by page instance, at most count
 * of them. action=data answers them one a line, action=count their number; nothing found gives an
 * empty body.
 * main: ReportingServerStandIn <port> <folder> serves on 127.0.0.1 until the process is stopped.
 */
public class ReportingServerStandIn
{
  public static void main(String[] args) throws Exception
  {
    start("127.0.0.1", Integer.parseInt(args[0]), Paths.get(args[1]));
  }

  public static HttpServer start(String host, int port, Path folder) throws IOException
  {
    HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
    server.createContext("/nvreporting", exchange -> answer(exchange, folder));
    server.start();
    return server;
  }

  private static void answer(HttpExchange exchange, Path folder) throws IOException
  {
    Map<String, String> p = new HashMap<String, String>();
    String query = exchange.getRequestURI().getRawQuery();
    for(String kv : query == null ? new String[0] : query.split("&"))
    {
      int eq = kv.indexOf('=');
      if(eq > 0)
        p.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
    }
    String object = p.getOrDefault("object", "");
    List<String[]> found = new ArrayList<String[]>();
    for(String line : records(folder, object))
    {
      String[] f = line.split("\\|", -1);
      if(matches(object, f, p, folder))
        found.add(f);
    }
    if(object.equals("session"))
      found.sort(Comparator.comparingLong((String[] f) -> Long.parseLong(f[1])).reversed());
    else
      found.sort(Comparator.comparingInt((String[] f) -> Integer.parseInt(f[1])));
    String count = p.getOrDefault("count", "");
    if(count.matches("\\d+") && found.size() > Integer.parseInt(count))
      found = found.subList(0, Integer.parseInt(count));

    StringBuilder body = new StringBuilder();
    if(found.size() > 0 && "count".equals(p.get("action")))
      body.append(found.size()).append('\n');
    else if("data".equals(p.get("action")))
      for(String[] f : found)
        body.append(String.join("|", f)).append('\n');
    byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
    try(OutputStream out = exchange.getResponseBody())
    {
      out.write(bytes);
    }
  }

  private static List<String> records(Path folder, String object) throws IOException
  {
    Path file = folder.resolve(object + ".txt");
    List<String> lines = new ArrayList<String>();
    if(!object.matches("\\w+") || !Files.exists(file))
      return lines;
    for(String line : Files.readAllLines(file, StandardCharsets.UTF_8))
      if(!line.trim().isEmpty())
        lines.add(line);
    return lines;
  }

  private static boolean matches(String object, String[] f, Map<String, String> p, Path folder) throws IOException
  {
    if(!given(p, "sid") || f[0].equals(p.get("sid")))
    {
      if(!object.equals("session"))
        return true;
      String channel = p.getOrDefault("channel", "-1");
      if(!channel.equals("-1") && !f[34].equals(channel))
        return false;
      if(given(p, "clientip") && !f[6].equals(p.get("clientip")))
        return false;
      if(given(p, "emailid") && !new StringBuilder(new String(Base64.getDecoder().decode(f[8]), StandardCharsets.UTF_8)).reverse().toString().equals(p.get("emailid")))
        return false;
      if(given(p, "storeid") && !f[39].equals(p.get("storeid")))
        return false;
      if(given(p, "terminalid") && !f[40].equals(p.get("terminalid")))
        return false;
      if(given(p, "filterlist") && !Arrays.asList(f[f.length - 1].split(",")).containsAll(Arrays.asList(p.get("filterlist").split(","))))
        return false;
      if(given(p, "transactionid"))
      {
        for(String page : records(folder, "page"))
        {
          String[] g = page.split("\\|", -1);
          if(g[0].equals(f[0]) && g.length > 32 && g[32].equals(p.get("transactionid")))
            return true;
        }
        return false;
      }
      return true;
    }
    return false;
  }

  private static boolean given(Map<String, String> p, String key)
  {
    return p.get(key) != null && !p.get(key).isEmpty();
  }
}
