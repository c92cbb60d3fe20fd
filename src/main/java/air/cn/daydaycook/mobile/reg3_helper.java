/*
 * Implements the API request callback with an update_screen that does nothing.
 */
package air.cn.daydaycook.mobile;

public class reg3_helper implements APIRequest_Manager.Communicator {

  @Override
  public void update_screen() {
  }

}
