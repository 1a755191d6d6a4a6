package pac1.Bean.GeoMap;

import java.util.HashMap;

import pac1.Bean.GraphUniqueKeyDTO;

/**
 * Stand-in of the larger program's geo map data: a location (region of a country) with
 * its place and its graph values by graph key.
 */
public class GeoMapLocationDataDTO
{
  private final String country;
  private final String region;
  private final double latitude;
  private final double longitude;
  private HashMap<GraphUniqueKeyDTO, GeoMapColorAndDataDTO> graphDataDTO = new HashMap<GraphUniqueKeyDTO, GeoMapColorAndDataDTO>();

  public GeoMapLocationDataDTO(String country, String region, double latitude, double longitude)
  {
    this.country = country;
    this.region = region;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public String getCountry()
  {
    return country;
  }

  public String getRegion()
  {
    return region;
  }

  public double getLatitude()
  {
    return latitude;
  }

  public double getLongitude()
  {
    return longitude;
  }

  public HashMap<GraphUniqueKeyDTO, GeoMapColorAndDataDTO> getGraphDataDTO()
  {
    return graphDataDTO;
  }

  public void setGraphDataDTO(HashMap<GraphUniqueKeyDTO, GeoMapColorAndDataDTO> graphDataDTO)
  {
    this.graphDataDTO = graphDataDTO;
  }
}
