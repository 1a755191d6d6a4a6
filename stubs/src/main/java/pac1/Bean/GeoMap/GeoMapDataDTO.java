package pac1.Bean.GeoMap;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import pac1.Bean.GraphUniqueKeyDTO;

/**
 * Stand-in of the larger program's geo map data: the locations of the map, keyed by their
 * vector name "region,country", filled from $NS_WDIR/webapps/sys/geoMapData.txt. Each line of
 * that file is region|country|latitude|longitude|groupId|graphId|value|#RRGGBB (one graph value
 * of a location; a location may have several lines); lines starting with # are comments.
 */
public class GeoMapDataDTO
{
  private static final String className = "GeoMapDataDTO";
  private final HashMap<String, GeoMapLocationDataDTO> geoMapLocationDataDTOMap = new HashMap<String, GeoMapLocationDataDTO>();

  public void fillGeoMapData()
  {
    String fileName = Config.pathToSys() + "geoMapData.txt";
    try (BufferedReader in = new BufferedReader(new FileReader(fileName)))
    {
      String line;
      while((line = in.readLine()) != null)
      {
        line = line.trim();
        if(line.isEmpty() || line.startsWith("#"))
          continue;
        String[] f = line.split("\\|");
        try
        {
          String vectorName = f[0].trim() + "," + f[1].trim();
          GeoMapLocationDataDTO location = geoMapLocationDataDTOMap.get(vectorName);
          if(location == null)
          {
            location = new GeoMapLocationDataDTO(f[1].trim(), f[0].trim(), Double.parseDouble(f[2].trim()), Double.parseDouble(f[3].trim()));
            geoMapLocationDataDTOMap.put(vectorName, location);
          }
          GraphUniqueKeyDTO key = new GraphUniqueKeyDTO(Integer.parseInt(f[4].trim()), Integer.parseInt(f[5].trim()), vectorName, null);
          location.getGraphDataDTO().put(key, new GeoMapColorAndDataDTO(Color.decode(f[7].trim()), Double.parseDouble(f[6].trim())));
        }
        catch(RuntimeException e)
        {
          Log.errorLog(className, "fillGeoMapData", "", "", "Skipping bad line '" + line + "' of " + fileName + " - " + e);
        }
      }
    }
    catch(Exception e)
    {
      Log.errorLog(className, "fillGeoMapData", "", "", "Unable to read " + fileName + " - " + e);
    }
  }

  public HashMap<String, GeoMapLocationDataDTO> getGeoMapLocationDataDTOMap()
  {
    return geoMapLocationDataDTOMap;
  }
}
