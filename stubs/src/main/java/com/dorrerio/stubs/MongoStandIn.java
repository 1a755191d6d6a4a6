package com.dorrerio.stubs;

import com.dorrerio.nv.util.Config;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;
import com.mongodb.client.model.changestream.ChangeStreamDocument;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the MongoDB server of the RUM configuration (database config_db, change streams,
 * the reporting-server document): mongo-java-server's in-memory backend with its oplog enabled,
 * so that change streams work, plus the SCRAM-SHA-1 login that the legacy driver performs when
 * the URI carries user:password (hpd.conf MONGODB_SERVER), checked against the user and password
 * it was started with. It seeds what the collector would have written: RUM_CONFIG_<cid> with the
 * shared document {id "-1"} holding rum.conf's keys and the node document {id "1"} holding
 * NV_REPORTING_SERVER_IP and NV_REPORTING_SERVER_PORT, and RUM_STOREADMIN_CONFIG_<cid>
 * {id "1", data []}.
 * Two parts of the real setting that the library lacks are played here as well. Change events of
 * updates get updateDescription (updatedFields, removedFields) and the _id documentKey, and the
 * $match stages of a change stream are applied after that, so that filters on
 * updateDescription.updatedFields work. A getMore of a change stream that finds nothing new is
 * answered, as by a server, only after the cursor's await time (the getMore's maxTimeMS, else one
 * second) or as soon as a write comes, whichever is first; the reply is held back on the connection,
 * so the server's threads stay free. And the collector's acknowledgement of an apply: a second
 * after a document with systemSettingRTCAppliedAt is inserted into RUM_RTC_<cid>, every document
 * of RUM_CONFIG_PENDING_<cid> gets lastRTCStatus "<epoch s>|pass" and is then removed (the changes
 * are taken in); after one with storeAdminRTCAppliedAt, RUM_STOREADMIN_CONFIG_<cid> {id "1"} gets
 * lastRTCStatus "<epoch s>|pass" and loses editTime (nothing pending).
 * main serves on the host and port of MONGODB_SERVER (hpd.conf under the HPD_ROOT system
 * property) until the process is stopped.
 */
public class MongoStandIn extends MemoryBackend
{
  private static final int ITERATIONS = 10000;
  private final String user;
  private final String password;
  /** Per connection: client-first-message-bare, server-first-message. */
  private final Map<Channel, String[]> conversations = new ConcurrentHashMap<>();
  /** $match stages of open change-stream cursors, applied here after the events are completed. */
  private final Map<Long, List<Document>> streamFilters = new ConcurrentHashMap<>();
  private static final Set<String> WRITES = Set.of("insert", "update", "delete", "findAndModify", "drop");
  /** Empty change-stream replies held back until their await time ends or a write comes. */
  private final Set<Runnable> awaiting = ConcurrentHashMap.newKeySet();
  private final AtomicLong writes = new AtomicLong();

  private MongoStandIn(String user, String password)
  {
    this.user = user;
    this.password = password;
    enableOplog();
  }

  public static void main(String[] args) throws Exception
  {
    String[] server = Config.getHPDKeywordValue("MONGODB_SERVER").split(" ");
    start(server[1], Integer.parseInt(server[2]), server[4], server[5]);
    System.out.println("MongoDB stand-in on " + server[1] + ":" + server[2]);
    Thread.currentThread().join();
  }

  /** Starts the server on host:port (0 = a free port) and seeds it; returns it bound. */
  public static MongoServer start(String host, int port, String user, String password) throws Exception
  {
    // each poll of a change stream is logged at DEBUG by the library
    ((ch.qos.logback.classic.LoggerContext) org.slf4j.LoggerFactory.getILoggerFactory()).getLogger("de.bwaldvogel.mongo")
        .setLevel(ch.qos.logback.classic.Level.WARN);
    MongoServer server = new MongoServer(new MongoStandIn(user, password));
    server.bind(host, port);
    int bound = server.getLocalAddress().getPort();
    try(MongoClient client = new MongoClient(new MongoClientURI("mongodb://" + user + ":" + password + "@" + host + ":" + bound)))
    {
      MongoDatabase db = client.getDatabase("config_db");
      Properties rumConf = new Properties();
      try(Reader in = new FileReader(Config.getHPDRootPath() + "/rum/config/rum.conf"))
      {
        rumConf.load(in);
      }
      org.bson.Document shared = new org.bson.Document("id", "-1");
      org.bson.Document node = new org.bson.Document("id", "1");
      for(String key : rumConf.stringPropertyNames())
        (key.startsWith("NV_REPORTING_SERVER_") ? node : shared).append(key, rumConf.getProperty(key).trim());
      db.getCollection("RUM_CONFIG_" + Config.getClientId()).insertOne(shared);
      db.getCollection("RUM_CONFIG_" + Config.getClientId()).insertOne(node);
      db.getCollection("RUM_STOREADMIN_CONFIG_" + Config.getClientId())
          .insertOne(new org.bson.Document("id", "1").append("data", new ArrayList<>()));
    }
    String uri = "mongodb://" + user + ":" + password + "@" + host + ":" + bound;
    Thread collector = new Thread(() -> acknowledgeApplies(uri, Config.getClientId()), "MongoStandIn-acknowledge");
    collector.setDaemon(true);
    collector.start();
    return server;
  }

  /** Plays the collector's answer to an apply request (see the class comment). */
  private static void acknowledgeApplies(String uri, String cid)
  {
    try(MongoClient client = new MongoClient(new MongoClientURI(uri)))
    {
      MongoDatabase db = client.getDatabase("config_db");
      for(ChangeStreamDocument<org.bson.Document> event : db.getCollection("RUM_RTC_" + cid).watch())
      {
        org.bson.Document applied = event.getFullDocument();
        if(!"insert".equals(event.getOperationType().getValue()) || applied == null)
          continue;
        Thread.sleep(1000);
        String status = (new Date().getTime() / 1000) + "|pass";
        if(applied.containsKey("systemSettingRTCAppliedAt"))
        {
          db.getCollection("RUM_CONFIG_PENDING_" + cid).updateMany(new org.bson.Document(), Updates.set("lastRTCStatus", status));
          db.getCollection("RUM_CONFIG_PENDING_" + cid).deleteMany(new org.bson.Document());
        }
        if(applied.containsKey("storeAdminRTCAppliedAt"))
          db.getCollection("RUM_STOREADMIN_CONFIG_" + cid).updateOne(Filters.eq("id", "1"),
              Updates.combine(Updates.set("lastRTCStatus", status), Updates.unset("editTime")));
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public Document handleCommand(Channel channel, String database, String command, Document query)
  {
    if(command.equals("saslStart"))
    {
      // Only SCRAM-SHA-1 is accepted here. A real MongoDB server can also offer SCRAM-SHA-256, but
      // a client that asks for any other mechanism gets error code 2 instead of a login.
      if(!"SCRAM-SHA-1".equals(query.get("mechanism")))
        throw new MongoServerError(2, "only SCRAM-SHA-1 is served");
      String clientFirst = payload(query);
      String clientFirstBare = clientFirst.substring(clientFirst.indexOf("n="));
      String name = attribute(clientFirstBare, 'n');
      if(!name.equals(user))
        throw authFailed();
      // A fresh random salt is drawn for every login, and the salted password is derived again
      // each time. A real server keeps one stored salt and the keys derived from it for each user,
      // so the salt it sends stays the same from login to login.
      byte[] salt = new byte[16];
      new SecureRandom().nextBytes(salt);
      String serverFirst = "r=" + attribute(clientFirstBare, 'r') + Base64.getEncoder().encodeToString(salt).replace("=", "")
          + ",s=" + Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
      conversations.put(channel, new String[] { clientFirstBare, serverFirst });
      return reply(serverFirst, false);
    }
    if(command.equals("saslContinue"))
    {
      String[] conv = conversations.remove(channel);
      String clientFinal = payload(query);
      if(conv == null)
        return reply("", true); // the empty last step after the server's signature
      try
      {
        String withoutProof = clientFinal.substring(0, clientFinal.indexOf(",p="));
        if(!attribute(clientFinal, 'r').equals(attribute(conv[1], 'r')))
          throw authFailed();
        String authMessage = conv[0] + "," + conv[1] + "," + withoutProof;
        byte[] salted = hi(hex(MessageDigest.getInstance("MD5").digest((user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8))),
            Base64.getDecoder().decode(attribute(conv[1], 's')));
        byte[] storedKey = MessageDigest.getInstance("SHA-1").digest(hmac(salted, "Client Key"));
        byte[] signature = hmac(storedKey, authMessage);
        byte[] proof = Base64.getDecoder().decode(attribute(clientFinal, 'p'));
        byte[] clientKey = new byte[proof.length];
        for(int i = 0; i < proof.length; i++)
          clientKey[i] = (byte) (proof[i] ^ signature[i]);
        if(!MessageDigest.isEqual(storedKey, MessageDigest.getInstance("SHA-1").digest(clientKey)))
          throw authFailed();
        return reply("v=" + Base64.getEncoder().encodeToString(hmac(hmac(salted, "Server Key"), authMessage)), false);
      }
      catch(MongoServerError e)
      {
        throw e;
      }
      catch(Exception e)
      {
        throw authFailed();
      }
    }
    if(command.equals("aggregate") && query.get("pipeline") instanceof List && !((List<?>) query.get("pipeline")).isEmpty()
        && ((Document) ((List<?>) query.get("pipeline")).get(0)).containsKey("$changeStream"))
    {
      List<Document> filters = new ArrayList<>();
      List<Object> stages = new ArrayList<>();
      for(Object stage : (List<?>) query.get("pipeline"))
        if(((Document) stage).containsKey("$match"))
          filters.add((Document) ((Document) stage).get("$match"));
        else
          stages.add(stage);
      query.put("pipeline", stages);
      Document reply = super.handleCommand(channel, database, command, query);
      Document cursor = (Document) reply.get("cursor");
      completeEvents(cursor, "firstBatch", filters);
      streamFilters.put(((Number) cursor.get("id")).longValue(), filters);
      return reply;
    }
    if(command.equals("getMore") && streamFilters.containsKey(((Number) query.get("getMore")).longValue()))
    {
      long writesBefore = writes.get();
      Document reply = super.handleCommand(channel, database, command, query);
      completeEvents((Document) reply.get("cursor"), "nextBatch", streamFilters.get(((Number) query.get("getMore")).longValue()));
      if(((List<?>) ((Document) reply.get("cursor")).get("nextBatch")).isEmpty())
        awaitData(channel, ((Number) query.getOrDefault("maxTimeMS", 1000)).longValue(), writesBefore);
      return reply;
    }
    Document reply = super.handleCommand(channel, database, command, query);
    if(WRITES.contains(command))
    {
      writes.incrementAndGet();
      awaiting.forEach(Runnable::run);
    }
    return reply;
  }

  /** Holds the next reply written on the channel back for up to millis, or until a write comes (none since writesBefore). */
  private void awaitData(Channel channel, long millis, long writesBefore)
  {
    channel.pipeline().addFirst(new ChannelOutboundHandlerAdapter()
    {
      @Override
      public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise)
      {
        ctx.pipeline().remove(this);
        Runnable send = new Runnable()
        {
          @Override
          public void run()
          {
            if(awaiting.remove(this))
              ctx.channel().writeAndFlush(msg, promise);
          }
        };
        awaiting.add(send);
        if(writes.get() == writesBefore)
          ctx.executor().schedule(send, millis, TimeUnit.MILLISECONDS);
        else
          send.run();
      }
    });
  }

  /** Adds updateDescription and the _id documentKey to update events, then applies the filters. */
  private static void completeEvents(Document cursor, String batchName, List<Document> filters)
  {
    List<Object> kept = new ArrayList<>();
    for(Object o : (List<?>) cursor.get(batchName))
    {
      Document event = (Document) o;
      if("update".equals(event.get("operationType")) && event.get("documentKey") instanceof Document)
      {
        Document spec = (Document) event.get("documentKey");
        // updatedFields holds the raw operand of the update's $set, and removedFields holds the
        // keys of its $unset. A real server reports every field an update changed, with its new
        // value. So changes made through other operators, such as $inc or $push, show up there,
        // but here they give an empty updatedFields.
        Document set = spec.get("$set") instanceof Document ? (Document) spec.get("$set") : new Document();
        List<Object> removed = spec.get("$unset") instanceof Document ? new ArrayList<>(((Document) spec.get("$unset")).keySet()) : new ArrayList<>();
        event.put("updateDescription", new Document("updatedFields", set).append("removedFields", removed));
        if(event.get("fullDocument") instanceof Document)
          event.put("documentKey", new Document("_id", ((Document) event.get("fullDocument")).get("_id")));
      }
      boolean matches = true;
      for(Document filter : filters)
        matches &= new DefaultQueryMatcher().matches(event, filter);
      if(matches)
        kept.add(event);
    }
    cursor.put(batchName, kept);
  }

  @Override
  public void handleClose(Channel channel)
  {
    conversations.remove(channel);
    super.handleClose(channel);
  }

  private static MongoServerError authFailed()
  {
    return new MongoServerError(18, "Authentication failed.");
  }

  private static String payload(Document query)
  {
    Object p = query.get("payload");
    return new String(p instanceof BinData ? ((BinData) p).getData() : (byte[]) p, StandardCharsets.UTF_8);
  }

  private static Document reply(String payload, boolean done)
  {
    Document reply = new Document("conversationId", 1);
    reply.put("done", done);
    reply.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
    reply.put("ok", 1.0);
    return reply;
  }

  /** The value of "<key>=" in a comma-separated SCRAM message. */
  private static String attribute(String message, char key)
  {
    for(String part : message.split(","))
      if(part.length() > 1 && part.charAt(0) == key && part.charAt(1) == '=')
        return part.substring(2);
    return "";
  }

  private static byte[] hi(String password, byte[] salt) throws Exception
  {
    return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 160)).getEncoded();
  }

  private static byte[] hmac(byte[] key, String text) throws Exception
  {
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(new SecretKeySpec(key, "HmacSHA1"));
    return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
  }

  private static String hex(byte[] bytes)
  {
    StringBuilder sb = new StringBuilder();
    for(byte b : bytes)
      sb.append(String.format("%02x", b));
    return sb.toString();
  }
}
