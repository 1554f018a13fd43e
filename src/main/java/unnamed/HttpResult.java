/*
 * Holds the outcome of one HTTP request as four mutable strings: body, content type, charset and
 * status. The constructor and setters store values as given, with no parsing or validation, and
 * the status is kept as text rather than as a number.
 */
package unnamed;

/**
 * HTTP请求返回对象
 */
public class HttpResult {

    private String response;
    private String contentType;
    private String charset;
    private String status;
    public HttpResult(final String response, final String contentType, final String charset, final String status){
        this.response = response;
        this.contentType = contentType;
        this.charset = charset;
        this.status = status;
    }

    public String getResponse(){
        return response;
    }

    public void setResponse(String response){
        this.response = response;
    }

    public String getContentType(){
        return contentType;
    }
    public void setContentType(String contentType){
        this.contentType = contentType;
    }

    public String getCharset(){
        return charset;
    }
    public void setCharset(String charset){
        this.charset = charset;
    }

    public String getStatus(){
        return status;
    }
    public void setStatus(String status){
        this.status = status;
    }

}
