/*
 * Plain data holder for a media item's id, title, image path, description, width and height.
 */
package unnamed;

public final class MediaSummary 
{
	public String id, title, imagePath, description;
	public int width, height;
}
