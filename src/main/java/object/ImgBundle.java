/*
 * Plain holder for an image's type, image reference and link, all strings.
 */
package object;

public class ImgBundle {

    public String type;
    public String img;
    public String url;
}
