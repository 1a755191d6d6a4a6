package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StandaloneParser {
  private static final String className = "StandaloneParser";
  private static volatile AtomicInteger countThread = new AtomicInteger(0);
  private static final int sizeThread = 5;
  private String msg;
  private int status = -1;
  private static Map<ProcessBuilder,String> errors = new ConcurrentHashMap<ProcessBuilder,String>();
  private ProcessBuilder pb;

  public String standAloneParser(final String command) {

    if(countThread.get() < sizeThread)
    {
      countThread.incrementAndGet();
      final String HPDRoot = System.getenv("HPD_ROOT");

      Runnable r = () ->
      {
        try
        {
          pb = new ProcessBuilder(); 
          pb.directory(new File(HPDRoot));
          pb.command("bash", "-c", "pwd;"+command);
          pb.redirectError(ProcessBuilder.Redirect.INHERIT);
          Process process = pb.start();

          BufferedReader reader=new BufferedReader(new InputStreamReader(process.getInputStream()));
          List<String> lines = new ArrayList<String>();
          String line="";
          while((line = reader.readLine()) != null)
          {
            lines.add(line);
          }
          status = process.waitFor();
          Log.debugLog(className,"standAloneParser","","","status:"+status);

          if(status != 0)
          {
            System.out.println("ERROR,Failed due to command not running properly");
            Log.debugLog(className,"standAloneParser","","","ERROR,Failed due to command not running properly");
          }
          else
          {
            for(String out : lines)
            {
              System.out.println(out);
              Log.debugLog(className,"standAloneParser","","",out);
            }
            System.out.println("SUCCESSFULL,Error:Null");
            Log.debugLog(className,"standAloneParser","","","SUCCESSFULL,Error:Null");
          }
        }
        catch(Exception e)
        {
          Log.stackTraceLog(className, "", "", "", "Exception - ",e);
          StackTraceElement[] elements = e.getStackTrace();
          String stacktrace ="";
          for (StackTraceElement element : elements)
          {
            stacktrace +=element.toString();
          }
          if(!stacktrace.equalsIgnoreCase(""))
          {
            errors.put(pb,stacktrace);
          }
        }
        countThread.decrementAndGet();
      };

      Thread t1 = new Thread(r);
      t1.start();

      boolean isAlive = false;
      String errorMsg="";
      // poll the worker up to 10 times, 50 ms apart
      for(int i=0; i<10; i++)
      {
        try
        {
          Thread.sleep(50);

          if(t1.isAlive())
          {
            isAlive = true;

            if(errors.containsKey(pb))
            {
              errorMsg = errors.get(pb);
              errors.remove(pb);
            }
          }
          else
          {
            isAlive = false;

            if(errors.containsKey(pb))
            {
              errorMsg = errors.get(pb);
              errors.remove(pb);
            }
            break;
          }
        }
        catch(InterruptedException e){
          Log.stackTraceLog(className, "", "", "", "Exception - ",e);
        }
      }
      System.out.println("ERROR"+errorMsg);
      if(!isAlive && status != 0)
      {
        if(!errorMsg.equalsIgnoreCase(""))
        {
          msg = "\"UNSUCCESSFULL, ERROR:Failed due to"+errorMsg+"\"";
        }
        else
        {
          msg = "\"UNSUCCESSFULL\"";
        }
      }
      else
      {
        msg = "\"SUCCESSFULL\"";
      }
    }
    else
    {
      msg = "\"THREAD EXCEED MORE THAN:"+sizeThread+"\"";
    }
    return "{\"status\":"+msg+"}";
  }
}
