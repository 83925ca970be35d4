package Tools.framework.images;

/**
 * Ein gespeichertes Bild: Inhalt und Dateiendung (z.B. "jpg").
 */
public final class ArticleImage {

    /**
     * Filled by ImageStore.lookupImages from the columns BILD and ENDUNG.
     */
    public byte[] data;
    public String extension;
}
