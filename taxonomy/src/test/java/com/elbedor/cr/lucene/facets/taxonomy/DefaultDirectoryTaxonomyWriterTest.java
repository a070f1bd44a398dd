/*
 * Checks that each DefaultDirectoryTaxonomyWriter constructor, including the one given no open
 * mode, writes and commits categories, and that getIndexWriter returns a writer on the same
 * directory.
 */
package com.elbedor.cr.lucene.facets.taxonomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.facet.taxonomy.CategoryPath;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyReader;
import org.apache.lucene.facet.taxonomy.writercache.lru.LruTaxonomyWriterCache;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Test;

public class DefaultDirectoryTaxonomyWriterTest {

	/**
	 * Each constructor, openMode null included: categories are committed, and getIndexWriter then
	 * writes to the same directory.
	 */
	@Test
	public void writesCategoriesThenHandsOverTheIndexWriter() throws Exception {
		Directory[] dirs = {new RAMDirectory(), new RAMDirectory(), new RAMDirectory()};
		DefaultDirectoryTaxonomyWriter[] writers = {
				new DefaultDirectoryTaxonomyWriter(dirs[0]),
				new DefaultDirectoryTaxonomyWriter(dirs[1], OpenMode.CREATE),
				new DefaultDirectoryTaxonomyWriter(dirs[2], OpenMode.CREATE_OR_APPEND, new LruTaxonomyWriterCache(10))};
		for (int i = 0; i < dirs.length; i++) {
			writers[i].addCategory(new CategoryPath("a/b", '/'));
			writers[i].addCategory(new CategoryPath("a/c", '/'));
			writers[i].commit();
			IndexWriter indexWriter = writers[i].getIndexWriter();
			DirectoryTaxonomyReader taxonomy = new DirectoryTaxonomyReader(dirs[i]);
			// Four categories: the root, "a", "a/b" and "a/c", because adding a path also adds its
			// ancestors.
			assertEquals(4, taxonomy.getSize());
			// Ordinal 0 belongs to the root, so a real category has an ordinal above it.
			assertTrue(taxonomy.getOrdinal(new CategoryPath("a/c", '/')) > 0);
			taxonomy.close();
			Document doc = new Document();
			doc.add(new Field("marker", "x", Field.Store.YES, Field.Index.NOT_ANALYZED));
			indexWriter.addDocument(doc);
			indexWriter.close();
			// A document frequency of 1 shows the document written through the handed-over
			// IndexWriter landed in the same directory.
			IndexReader reader = IndexReader.open(dirs[i]);
			assertEquals(1, reader.docFreq(new Term("marker", "x")));
			reader.close();
		}
	}
}
