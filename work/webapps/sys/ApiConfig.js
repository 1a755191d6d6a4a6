CUSTOM_TIME = 3600
SESSION_INTERNALFIELDS = segmentmask,sessionflag
SESSION_METADATAFIELDS = locationid,entrypageid,exitpageid,browserid,channel
AGGREGATESESSION_FIELDS = bucket
