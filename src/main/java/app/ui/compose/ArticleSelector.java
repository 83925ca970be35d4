package app.ui.compose;

import Tools.dialogs.SelectionDialog;
import app.articles.model.Article;

/**
 * Auswahl eines Artikels in einem modalen Dialog.
 */
public final class ArticleSelector {

    private ArticleSelector() {
    }

    /** @return der gewaehlte Artikel, null bei Abbruch */
    public static Article chooseArticle() {
        // Loads all articles on every call; the cast expects the selection to be one of them.
        return (Article) new SelectionDialog("Artikel wählen", Article.findAll(), null).getSelection();
    }
}
