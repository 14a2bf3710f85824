/*
 * Checks the file helpers against the app's packaged assets and a temporary folder that the rule
 * creates fresh for each test: copying an asset tree with its contents, refusing a blank
 * destination or a missing asset, deleting a nested tree, and refusing to treat a regular file as
 * a directory.
 */
package com.beldazo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void copyAssetsCopiesTheFolderTreeWithContents() throws Exception {
        File destination = new File(temp.getRoot(), "out");

        // The source is the folder "mod", yet the files are expected under destination/obb/<name>,
        // so the "mod/" prefix is dropped from copied paths.
        assertTrue(FileUtils.copyAssets(context, "mod", destination.getPath()));

        String[] names = context.getAssets().list("mod/obb");
        // The asset folder must hold exactly two files before their contents are compared byte for
        // byte.
        assertEquals(2, names.length);
        for (String name : names) {
            byte[] expected = context.getAssets().open("mod/obb/" + name).readAllBytes();
            assertArrayEquals(expected, Files.readAllBytes(new File(destination, "obb/" + name).toPath()));
        }
    }

    @Test
    public void copyAssetsFailsForBlankDestinationOrMissingAsset() {
        String asset = "mod/obb/main.1.com.beldazo.obb";
        // A destination made only of whitespace counts as blank and must fail.
        assertFalse(FileUtils.copyAssets(context, asset, " \t"));
        assertFalse(FileUtils.copyAssets(context, "mod/missing", new File(temp.getRoot(), "x").getPath()));
        // A failed copy of a missing asset must also leave no destination folder behind.
        assertFalse(new File(temp.getRoot(), "x").exists());
    }

    @Test
    public void deleteRecursivelyRemovesATree() throws Exception {
        File root = temp.newFolder("tree");
        assertTrue(new File(root, "a/b").mkdirs());
        assertTrue(new File(root, "a/b/file").createNewFile());
        assertTrue(new File(root, "top").createNewFile());

        assertTrue(FileUtils.deleteRecursively(root));
        assertFalse(root.exists());
    }

    @Test
    public void ensureDirectoryRefusesARegularFile() throws Exception {
        File file = temp.newFile("plain");
        assertFalse(FileUtils.ensureDirectory(file));
        // After the refusal the path must still be a regular file and not have been replaced by a
        // directory.
        assertTrue(file.isFile());
    }
}
