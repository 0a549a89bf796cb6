/*
 * Reply for adding an address; it adds no fields to code and msg.
 */
package info.response;

public class ResponseM_PC_Address_add extends BaseResponse {

}
