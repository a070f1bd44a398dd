package com.elbedor.cr.lucene.facets.taxonomy;

import java.io.IOException;

import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.lucene.facet.taxonomy.writercache.TaxonomyWriterCache;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.LockObtainFailedException;

/**
 * This class provides the implementation of the {@link
 * DirectoryTaxonomyWriter} the DCR system uses by default.
 *
 */
public class DefaultDirectoryTaxonomyWriter extends DirectoryTaxonomyWriter {

    /**
     * Directory on which the taxonomy is written.
     */
    private Directory dir;

    /**
     * {@link IndexWriterConfig.OpenMode} used for the taxonomy writer.
     */
    private IndexWriterConfig.OpenMode openMode;

    /**
     * Create a taxonomy on the given directory.
     *
     * @param directory directory to use
     * @throws CorruptIndexException thrown when index is corrupted
     * @throws LockObtainFailedException thrown when the lock cannot be obtained
     * @throws IOException general IO Exception
     */
    public DefaultDirectoryTaxonomyWriter(final Directory directory)
            throws CorruptIndexException, LockObtainFailedException,
            IOException {
        // This constructor does not set openMode, so it stays null.
        super(directory);
        // The directory is kept so getIndexWriter can reopen it after closing.
        dir = directory;
    }

    /**
     * Create a taxonomy on the given directory, with given OpenMode and the
     * given cache.
     *
     * @param directory directory to use
     * @param openMode the open mode for the {@link IndexWriter}
     * @param cache the {@link TaxonomyWriterCache} that should be used
     * @throws CorruptIndexException thrown when index is corrupted
     * @throws LockObtainFailedException thrown when the lock cannot be obtained
     * @throws IOException general IO Exception
     */
    public DefaultDirectoryTaxonomyWriter(final Directory directory,
            final IndexWriterConfig.OpenMode openMode,
            final TaxonomyWriterCache cache) throws CorruptIndexException,
            LockObtainFailedException, IOException {
        super(directory, openMode, cache);
        dir = directory;
        this.openMode = openMode;
    }

    /**
     * Create a taxonomy on the given directory, with given OpenMode.
     *
     * @param directory directory to use
     * @param openMode the open mode for the {@link IndexWriter}
     * @throws CorruptIndexException thrown when index is corrupted
     * @throws LockObtainFailedException thrown when the lock cannot be obtained
     * @throws IOException general IO Exception
     */
    public DefaultDirectoryTaxonomyWriter(final Directory directory,
            final IndexWriterConfig.OpenMode openMode) throws CorruptIndexException,
            LockObtainFailedException, IOException {
        super(directory, openMode);
        dir = directory;
        this.openMode = openMode;
    }

    /**
     * Closes this taxonomy writer and opens a new index writer on the
     * taxonomy index directory using the stored open mode.
     *
     * @return the {@link IndexWriter}
     * @throws IOException general IO Exception
     * @throws IllegalStateException thrown if no index writer could be opened
     */
    public synchronized IndexWriter getIndexWriter() throws IOException,
            IllegalStateException {
        // The taxonomy writer holds the directory's write lock, so it is closed first; opening a
        // second IndexWriter on the same directory while it is open would fail to get the lock.
        // After this call the taxonomy writer cannot be used, and the caller owns the returned
        // writer and must close it.
        this.close();
        // Reopens the same directory with the stored open mode; when the single-argument
        // constructor was used, openMode is still null here.
        IndexWriter indexWriter = openIndexWriter(dir, createIndexWriterConfig(openMode));
        if (indexWriter != null) {
            return indexWriter;
        } else {
            // Reached only if openIndexWriter returns null.
            throw new IllegalStateException("TaxonomyIndexWriter ist null");
        }
    }
}
