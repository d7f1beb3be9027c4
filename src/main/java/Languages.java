/** The languages of the texts 1028..1034: the code, then the name shown in the picker. */
public final class Languages
{
   static final String[] entries = new String[] {
      "en", "English",
      "fr", "Fran\u00e7ais",
      "de", "Deutsch",
      "it", "Italiano",
      "es", "Espa\u00f1ol",
      "pt", "Portugu\u00eas",
      "nl", "Nederlands"
   };
}
