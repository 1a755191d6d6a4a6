package com.dorrerio.tsdb.adapter;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Stand-in for the larger program's DashboardServer form-analytics service, which is not part of
 * this tree. It answers POST DashboardServer/web/dev/formAnalyticDataForNV (one form's funnel:
 * page views, form interactions and submits, and per field interactions and drops) and
 * formOverallDataForNV (per page its views and per form its interactions, submits and failed
 * submits) with sums over the time-series stand-in's samples (see TSDBAdapter) of the vectors the
 * request names ("channel>page", "channel>page>form", "channel>page>form>field", tagged
 * Channel, Page, Form, Field), between startTime and endTime (MM/dd/yyyy HH:mm:ss). The program
 * finds it at config.ini netvision.dashboardserver.address; main listens on that address's port
 * on the loopback interface, or on the port given as argument.
 */
public class DashboardServer
{
  private static final String className = "DashboardServer";
  private static final String[] KEYS = {"Channel", "Page", "Form", "Field"};

  public static void main(String[] args) throws Exception
  {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : URI.create(Config.getValue("netvision.dashboardserver.address")).getPort();
    HttpServer server = start(port);
    System.out.println("DashboardServer stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
  }

  /** Starts the service on the loopback interface (port 0 = a free port). */
  public static HttpServer start(int port) throws IOException
  {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/DashboardServer/web/dev/", DashboardServer::handle);
    server.start();
    return server;
  }

  private static void handle(HttpExchange exchange) throws IOException
  {
    int status = 200;
    JsonObject answer;
    try
    {
      String service = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
      if(!exchange.getRequestMethod().equals("POST"))
        throw new IllegalArgumentException("POST expected");
      JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
      SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
      long st = format.parse(request.get("startTime").getAsString()).getTime();
      long et = format.parse(request.get("endTime").getAsString()).getTime();
      List<TSDBAdapter.Sample> samples = TSDBAdapter.loadSamples();
      if(service.equals("formAnalyticDataForNV"))
        answer = formFunnel(request, samples, st, et);
      else if(service.equals("formOverallDataForNV"))
        answer = formOverall(request, samples, st, et);
      else
        throw new IllegalArgumentException("unknown service " + service);
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "handle", "", "", "Exception - ", e);
      status = 400;
      answer = new JsonObject();
      answer.addProperty("error", String.valueOf(e));
    }
    byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, body.length);
    try(OutputStream out = exchange.getResponseBody())
    {
      out.write(body);
    }
  }

  private static JsonObject formFunnel(JsonObject request, List<TSDBAdapter.Sample> samples, long st, long et)
  {
    String page = request.get("pageVectorName").getAsString();
    String form = request.get("formVectorName").getAsString();
    JsonObject answer = new JsonObject();
    answer.addProperty("totalPageView", sum(samples, page, 10213, 1, st, et));
    answer.addProperty("totalUniqueFormInteraction", sum(samples, form, 10512, 1, st, et));
    answer.addProperty("totalUniqueFormSubmit", sum(samples, form, 10512, 3, st, et));
    JsonArray fields = new JsonArray();
    for(JsonElement f : request.getAsJsonArray("fieldDetail"))
    {
      String vector = f.getAsJsonObject().get("vectorName").getAsString();
      JsonObject field = new JsonObject();
      field.addProperty("name", f.getAsJsonObject().get("name").getAsString());
      field.addProperty("totalUniqueInteraction", sum(samples, vector, 10513, 2, st, et));
      field.addProperty("totalDropFromField", sum(samples, vector, 10513, 6, st, et));
      fields.add(field);
    }
    answer.add("fields", fields);
    return answer;
  }

  private static JsonObject formOverall(JsonObject request, List<TSDBAdapter.Sample> samples, long st, long et)
  {
    JsonArray pages = new JsonArray();
    for(JsonElement p : request.getAsJsonArray("pageInfo"))
    {
      JsonObject page = new JsonObject();
      page.addProperty("name", p.getAsJsonObject().get("name").getAsString());
      page.addProperty("view", sum(samples, p.getAsJsonObject().get("vectorName").getAsString(), 10213, 1, st, et));
      JsonArray forms = new JsonArray();
      for(JsonElement f : p.getAsJsonObject().getAsJsonArray("formDetail"))
      {
        String vector = f.getAsJsonObject().get("vectorName").getAsString();
        JsonObject form = new JsonObject();
        form.addProperty("name", f.getAsJsonObject().get("name").getAsString());
        form.addProperty("interaction", sum(samples, vector, 10512, 1, st, et));
        form.addProperty("submit", sum(samples, vector, 10512, 3, st, et));
        form.addProperty("failed", sum(samples, vector, 10512, 5, st, et));
        forms.add(form);
      }
      page.add("forms", forms);
      pages.add(page);
    }
    JsonObject answer = new JsonObject();
    answer.add("pages", pages);
    return answer;
  }

  /** The sum of the samples of one vector and metric in [st, et]. */
  private static double sum(List<TSDBAdapter.Sample> samples, String vector, int mgId, int metricId, long st, long et)
  {
    String[] values = vector.split(">", -1);
    double sum = 0;
    for(TSDBAdapter.Sample s : samples)
    {
      if(s.mgId != mgId || s.metricId != metricId || s.time < st || s.time > et || s.tags.size() != values.length)
        continue;
      boolean match = true;
      for(int i = 0; i < values.length && match; i++)
        match = values[i].equals(s.tags.get(KEYS[i]));
      if(match)
        sum += s.value;
    }
    return sum;
  }
}
