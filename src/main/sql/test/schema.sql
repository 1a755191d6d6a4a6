-- Database test: the RUM tables of client 1 (RUM_CLIENT_ID in work/hpd/rum/config/rum.conf), named
-- <base>_1. Columns and types follow the SQL of the code and what its result mappings read.
-- Times are epoch-offset seconds unless noted; sid is an unsigned 64-bit session id.
-- The collector's per-partition children (<base>_<partition>_1) are not made here: the code's
-- SQL names the parent. NVUserSessionTable_<ctl> is created by the code itself.
-- No rows: the start-up load (NVDataContainer.contextInitialized / initializeMetaData) reads
-- every metadata table and finishes without error when they are empty.
set client_min_messages to warning;

-- Raw data written by the collector
create table if not exists rumsessiontable_1 (
  sid numeric(20), sessionstarttime bigint, sessionendtime bigint, sessionexpirytime bigint,
  duration bigint, partitionid bigint, entrypageid int, exitpageid int, pagecount int,
  eventlist text, clientip text, locationid int, loginid text, browserid int, screenresolution int,
  accesstype int, monitorcolordepth int, monitorpixeldepth int, platform text, browserversion text,
  useragent text, browserlanguage text, browserplugins text, browsercname text, donottrack int,
  devicetype text, mobileappversion text, mobileosversion text, contype int, trnum int,
  clientsessionid1 text, clientsessionid2 text, channel int, storeid int, terminalid int,
  ordertotal int, ordercount int, ff1 int, ff2 text, ff3 text, interestingsessionflag bigint,
  segmentmask int, flowpathinstances bigint[], sessionflag bigint, uxscore int, appstarttime int,
  custommetricdata text, visitorid text, bpcompleted int, bpabandoned int, bpexitpageid text,
  accesstypeid int);

create table if not exists rumpagetable_1 (
  sid numeric(20), pageid int, pageinstance int, partitionid bigint, tabid int, templateid int,
  channel int, navigationstarttime bigint, navigationtype int, navtype int, url text,
  referrer text, status int, transactionid text, flowpathinstance bigint,
  flowpathinstances bigint[], interestingpageflag bigint, othermetrics text, timetoload bigint,
  timetodomcomplete bigint, dominteractivetime bigint, domtime bigint, contentloadtime bigint,
  loadeventtime bigint, unloadtime bigint, redirectionduration bigint, redirectioncount int,
  cachelookuptime bigint, dnstime bigint, connectiontime bigint, secureconnectiontime bigint,
  firstbytetime bigint, responsetime bigint, fetchtime bigint, firstpaint bigint,
  firstcontentpaint bigint, timetointeractive bigint, firstinputdelay bigint, bytesin text,
  bandwidth text, cookie text, hostname text);

-- timestamp in milliseconds here
create table if not exists rumuseractiontable_1 (
  sid numeric(20), pageinstance int, pageid int, timestamp bigint, eventtype int, idtype int,
  id text, elementname text, elementtype text, elementsubtype text, value text, value1 text,
  prevvalue text, xpos int, ypos int, height int, width int, iframeid text, flags smallint,
  attr text, xpath text, duration bigint);

-- column order as NVRestService.getApplicationDetails reads "select *" by position (and NVCrashTab
-- reads the session's timestamp as column 17 of the crash table joined with this one)
create table if not exists rumsessiontablemobileapp_1 (
  sid numeric(20), channel int, os text, osversion text, timestamp bigint, applicationid int,
  applicationversion int, devicemanufacturer int, devicemodel int, mobilecarrierid int,
  connectiontypeid int, geoid int, locationid int, ordertotal int, devicetype text, browserid int);

create table if not exists nveventsrecordtable_1 (
  sid numeric(20), pageinstance int, pageid int, timestamp bigint, eventid int, eventdata text,
  attribute text, eventflag int, channel int);

create table if not exists nvjserrortable_1 (
  sid numeric(20), pageinstance int, pageid int, timestamp bigint, jserrorid int,
  errormessage text, filename text, linenumber int, col int, stacktrace text, channelid int);

create table if not exists nvxhrdatatable_1 (
  sid numeric(20), pageinstance int, pageid int, timestamp bigint, resourceid int, domainid int,
  method text, statuscode int, responsetime bigint, bytestransferred int, exceptioncount int,
  flowpathinstance bigint, correlationid text, data text);

create table if not exists nvusertimingtable_1 (
  sid numeric(20), pageinstance int, pageid int, timestamp bigint, type int, actionname text,
  actiondata text, duration bigint, channelid int, ff1 int);

create table if not exists nvcustommetricstable_1 (
  sid numeric(20), pageinstance int, pageid int, timestamp bigint, clientdataid int,
  value1 bigint, value2 double precision, value3 text, value4 text);

create table if not exists nvnativeappcrashtable_1 (
  sid numeric(20), pageinstance int, pageid int, timestamp bigint, channelid int, filename text,
  functionname text, exceptionname text, exceptionmessage text, crashreport text,
  symbolicatedordeobfuscated text, stacktraceid int);

create table if not exists nvfeedbacktable_1 (
  sid numeric(20), pageinstance int, pageid int, timestamp bigint, name text, emailid text,
  contact text, comments text, rating text, feedbackjsondata text, ticketid text);

create table if not exists nvpagetemplatemapping_1 (
  sid numeric(20), pageinstance int, navigationstart bigint, templateid int);

-- bot lookup rows, copied in by NVValidateSessionLookup ('t'/'f', 'true'/'false' as text)
create table if not exists nvsessionvalidationlookuphistory_1 (
  sid numeric(20), sessionstarttime bigint, appsessionid text, bot text, client_auth text,
  nvsession text);

-- Aggregates written by the aggregator; <metric>_avg is in ms, <metric>_count the samples
create table if not exists nvpageaggregatetable_1 (
  timestamp bigint, pageid int, channel int, browserid int, browserversion text, osid int,
  osversion text, contype int, accesstype int, accesstypeid int, locationid int, devicetype text,
  storeid int, terminalid int, segmentmask int, pagecount bigint, pageview bigint, ff1 bigint,
  ff3 int, ff4 int,
  timetoload_avg bigint, timetoload_count bigint, timetoload_avg_count bigint,
  timetodomcomplete_avg bigint, timetodomcomplete_count bigint, timetodomcomplete_avg_count bigint,
  dominteractivetime_avg bigint, dominteractivetime_count bigint, dominteractivetime_avg_count bigint,
  firstbytetime_avg bigint, firstbytetime_count bigint, firstbytetime_avg_count bigint,
  domtime_avg bigint, domtime_count bigint, domtime_avg_count bigint,
  unloadtime_avg bigint, unloadtime_count bigint, unloadtime_avg_count bigint,
  redirectiontime_avg bigint, redirectiontime_count bigint, redirectiontime_avg_count bigint,
  cachelookuptime_avg bigint, cachelookuptime_count bigint, cachelookuptime_avg_count bigint,
  dnstime_avg bigint, dnstime_count bigint, dnstime_avg_count bigint,
  secureconnectiontime_avg bigint, secureconnectiontime_count bigint, secureconnectiontime_avg_count bigint,
  connectiontime_avg bigint, connectiontime_count bigint, connectiontime_avg_count bigint,
  serverresponsetime_avg bigint, serverresponsetime_count bigint, serverresponsetime_avg_count bigint,
  perceived_render_time_avg bigint, perceived_render_time_count bigint, perceived_render_time_avg_count bigint,
  firstpaint_avg bigint, firstpaint_count bigint, firstpaint_avg_count bigint,
  first_content_paint_avg bigint, first_content_paint_count bigint, first_content_paint_avg_count bigint,
  time_to_interactive_avg bigint, time_to_interactive_count bigint, time_to_interactive_avg_count bigint,
  first_input_delay_avg bigint, first_input_delay_count bigint, first_input_delay_avg_count bigint,
  network_avg bigint, network_count bigint, network_avg_count bigint,
  contentloadtime_avg bigint, contentloadtime_count bigint, contentloadtime_avg_count bigint,
  loadeventtime_avg bigint, loadeventtime_count bigint, loadeventtime_avg_count bigint,
  domprocessingtime_avg bigint, domprocessingtime_count bigint, domprocessingtime_avg_count bigint,
  frontendnetwork_avg bigint, frontendnetwork_count bigint, frontendnetwork_avg_count bigint,
  responsebucket_b1 bigint, responsebucket_b2 bigint, responsebucket_b3 bigint,
  responsebucket_b4 bigint, responsebucket_b5 bigint, secureconnectiontime_b1 bigint,
  secureconnectiontime_b2 bigint, secureconnectiontime_b3 bigint, secureconnectiontime_b4 bigint,
  secureconnectiontime_b5 bigint,
  domcomplete_avg bigint, domcomplete_count bigint, domcomplete_avg_count bigint);
-- a table made before these columns were listed gets them too
alter table nvpageaggregatetable_1 add column if not exists domcomplete_avg bigint,
  add column if not exists domcomplete_count bigint, add column if not exists domcomplete_avg_count bigint;

create table if not exists nvsessionaggregatetable_1 (
  timestamp bigint, channel int, locationid int, devicetype text, total_session bigint,
  session_per_min bigint, total_bounce_session bigint, bounce_session_per_min bigint,
  total_new_user_session bigint, newuser_session_per_min bigint, avg_session_duration bigint,
  avg_nop_in_session bigint, pagecount bigint, pages_per_sec bigint, orderamount bigint,
  no_of_order bigint, bpcompleted bigint, responsetime_avg bigint, responsetime_count bigint);

create table if not exists nvresourceaggregatetable_1 (
  timestamp bigint, domainid int, resourceid int, pageid int, channelid int, browserid int,
  osid int, locationid int, accesstypeid int, devicetype text, segmentmask int, ff4 int,
  starttime_avg bigint, starttime_count bigint,
  duration_avg bigint, duration_count bigint,
  redirectionstarttime_avg bigint, redirectionstarttime_count bigint,
  redirectiontime_avg bigint, redirectiontime_count bigint,
  dnsstarttime_avg bigint, dnsstarttime_count bigint,
  dnstime_avg bigint, dnstime_count bigint,
  fetchstarttime_avg bigint, fetchstarttime_count bigint,
  connectionstarttime_avg bigint, connectionstarttime_count bigint,
  connectiontime_avg bigint, connectiontime_count bigint,
  secureconnectionstarttime_avg bigint, secureconnectionstarttime_count bigint,
  ssl_avg bigint, ssl_count bigint,
  requeststarttime_avg bigint, requeststarttime_count bigint,
  responsestarttime_avg bigint, responsestarttime_count bigint,
  response_avg bigint, response_count bigint,
  firstbytetime_avg bigint, firstbytetime_count bigint);

-- map aggregates: pageview int, as the fold-height averages (sum(pos * pageview) / sum(pageview))
-- are read with getInt; segmentmask for the maps' user-segment filter
create table if not exists nvaggregateheatmaptable_1 (
  timestamp bigint, pageid int, channel int, devicetype int, xpos int, ypos int, count bigint,
  sessioncount bigint, pageview int, segmentmask int);

create table if not exists nvaggregatescrollmaptable_1 (
  timestamp bigint, pageid int, channel int, devicetype int, scrollendpos int,
  sessioncount bigint, pageview int, segmentmask int);

create table if not exists nvaggregateattentionmaptable_1 (
  timestamp bigint, pageid int, channel int, devicetype int, scrollstartpos int,
  scrollendpos int, duration_sum bigint, duration_count bigint, sessioncount bigint,
  pageview int, segmentmask int);

create table if not exists nvpagenavigationaggregatetable_1 (
  timestamp bigint, pageid int, prevpageid int, depth int, dimtype int, dimvalue_num int,
  dimvalue_str text, channelid int, totalsession bigint, exitsession bigint, segmentmask int);
-- a table made before the column was listed gets it too
alter table nvpagenavigationaggregatetable_1 add column if not exists segmentmask int;

-- the per-metric columns <metricType>_sessioncount, _completedsessioncount, _pagecount are named
-- by the request's metricType; those of metricType "onload" are listed here
create table if not exists nvpageperformance_1 (
  timestamp bigint, pageid int, channelid int, metrics_range bigint, orderamount bigint,
  no_of_order bigint, onload_sessioncount bigint, onload_completedsessioncount bigint,
  onload_pagecount bigint);

create table if not exists nvcampaignaggregatetable_1 (
  timestamp bigint, utm_campaign text, utm_source text, utm_medium text, total_session bigint,
  pagecount bigint, ordertotal bigint, order_count bigint, avg_nop_in_session bigint,
  avg_session_duration bigint, conversion_rate bigint, total_bounce_session bigint);

-- aggregator progress (read with select *)
create table if not exists nvaggregatorlpttable_1 (
  parsername text, agglevel int, progressinterval int, starttime bigint, endtime bigint);

-- special reports (specialreport.JCP*)
create table if not exists jcpaggpagetable_1 (
  timestamp bigint, pageid int, storeid int, terminalid int, browserid int,
  browserversion text, sessiontype int, pageassessionexitpage bigint, pageasbpexitpage bigint,
  timetodomcomplete_avg bigint, timetodomcomplete_count bigint);

create table if not exists jcpsessionwiseaggtable_1 (
  timestamp bigint, storeid int, terminalid int, browserid int, browserversion text,
  sessiontype int, sessioncount bigint, ordertotal bigint, ordercount bigint,
  bpcompletedcount bigint, ff2 bigint, ff3 bigint, ff4 bigint, responsetime_avg bigint,
  responsetime_count bigint);

-- Metadata and configuration
create table if not exists rummetadatatable_1 (
  entitytype int, entityid int, entityname text, icons text, subversion text,
  subversiondisplayname text);

create table if not exists nvpagemetadatatable_1 (
  pageid serial, pagename text, pattern text, pagenamemethod int, completeurlflag int,
  jsvariablename text);

create table if not exists nvlocationmetadatatable_1 (
  locationid int, country text, region text, latitude double precision,
  longitude double precision, icons text);

create table if not exists nvdynamicmetadatatable_1 (
  entity_type int, id int, subid int, groupid int, name text, properties text);

-- column order as NVSessionStat.getAllEventNameData reads "select *" by position
create table if not exists nveventstable_1 (
  maskindex int, name text, mask bigint, type int, description text, icon text,
  goal int, strugglingflag int);

create table if not exists nvcustommetricsmetadatatable_1 (
  id int, name text, description text, type int, encryptflag int, channel int,
  trend_list text, tag_mask int, rules text);

create table if not exists nvbussproctable_1 (
  bpid int, bpname text, bppagelist text, active int, lastmodified timestamp,
  description text, bppositionlist text, channel int, checkoutfunnelflag int,
  usersegmentid text);

create table if not exists nvusersegmenttable_1 (
  id int, name text, description text, icon text, channel int);

create table if not exists nvusersegmentrulestable_1 (
  id int, usid int, type text, arg1 text, arg2 text, pageidlist text, channel int,
  pageurlpattern text);

create table if not exists nvcheckpointtable_1 (
  cpid int, cpname text, rules text, match text, fail int, searchmode int, searchtext text,
  searchregexp int, searchic int, startstring text, startstringregexp int, startstringic int,
  endstring text, endstringregexp int, endstringic int, pages text, eventname text,
  active text, scope text, selector text, oparg int, channel int, pageurlpattern text);

create table if not exists nvvariationmetadatatable_1 (
  variationid int, goalid int, name text, channel int, command text, comment text, url text,
  pagelist text, traffic int, active int, created bigint, lastedit bigint);

create table if not exists nvgoalmetadatatable_1 (
  goalid int, type text, mode text, value1 text, value2 text, pagelist text);

create table if not exists nvcustomcallbacktable_1 (
  callbackid serial, name text, description text, type int, value text, pageid text,
  profilename text, jsondata text, channel int, pageurlpattern text);

create table if not exists nvcallbackversiontable_1 (
  versionid serial, callbackid int, savedat bigint, restoredat bigint, versionname text,
  jsondata text);

create table if not exists agentsettingentry_1 (
  id int, name text, description text, type int, channelid int, lastedit bigint,
  lastactivated bigint, created bigint, path text);

create table if not exists nvxhrgroupmetadatatable_1 (
  name text, domainpattern text, resourcepattern text);

create table if not exists nvaggregatedomainmetadatatable_1 (domainid int, domainname text);

create table if not exists nvaggregateresourcemetadatatable_1 (
  resourceid int, domainid int, resourcename text);

create table if not exists nvstoremetadatatable_1 (
  storeid int, storename text, city text, state text, country text, locationid int);

create table if not exists nvstoretable_1 (
  str_id int, str_nm text, cty_nm text, st_nm text, st_cd text, cntry_id text, location_id int,
  district text, region text, latd_nb text, lgtud_nb text, str_phn_nb text, street_nm text,
  str_hr_id text, zip_cd text, hmstr_nm text, hmstr_phn_nb text, hmstr_cty_nm text,
  hmstr_zip_cd text, hmstr_st_nm text, hmstr_ad text, str_hr_ovrd_in text, str_hr_ovrd_tx text,
  last_updt_dt text, svg text);

create table if not exists nvstoreterminaltable_1 (
  terminal_id int, str_id int, manufacturer text, version text, last_access_time int);

-- cluster nodes (read when hpd.conf sets HPD_CLUSTER 1)
create table if not exists nvclustertable_1 (
  collectorid int, clustername text, name text, weightid int, hpd_ip text, hpd_port int,
  tomcat_ip text, tomcat_port int, cmon_port int, controller_name text, tomcat_protocol text);

-- scheduler tasks (NVTaskSchedulerService): named after the last segment of NS_WDIR, `work` for the
-- start (work/) and for the tests' copy (target/test-work/work); text as the task JSON gives it
create table if not exists schedulertask_work (
  taskid int, cronstring text, taskname text, expirytime text, schedule text, status text,
  disable text, comments text, ff1 text, ff2 text, ff3 text);

create table if not exists reporttable_work (
  taskid int, reporttype text, format text, datatime text, mailobj text, crqobj text, bucket text,
  ff1 text, ff2 text, ff3 text);
