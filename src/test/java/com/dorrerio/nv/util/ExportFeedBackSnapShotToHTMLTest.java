/*
 * Checks that getOutFilePath swaps .png for _decoded.html beside the screenshot, unaffected by
 * dots in folder names.
 */
package com.dorrerio.nv.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExportFeedBackSnapShotToHTMLTest
{
  @Test
  public void decodedPageLiesBesideTheScreenshotWhateverTheFolderNames()
  {
    assertEquals("/srv/nv-1.2/work/hpd/rum/p/003/feedback/feedback_7_1_decoded.html",
        new ExportFeedBackSnapShotToHTML().getOutFilePath("/srv/nv-1.2/work/hpd/rum/p/003/feedback/feedback_7_1.png"));
  }
}
