package app.backup;

import android.content.Context;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.AppConfig;
import app.sales.db.Attachment;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Product;
import app.util.AppUtils;
import app.util.FileConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Uma classe que exporta imagens dos produtos para um arquivo ZIP.
 * Lida com atribuir nomes apropriados aos arquivos de imagem.
 */
public class ImageZipExporter {

	public File zipFile;
	public final File destDir;

	public ImageZipExporter(File destDir) {
		this.destDir = destDir;
	}

	/**
	 * Returns false on any Exception. An Error thrown when the temp folder cannot be created is
	 * not caught and propagates.
	 */
	public Boolean zipCatalogImages() {

		try {
			File temporarioDir = AppUtils.getTempDir();
			File temp2 = new File(temporarioDir, String.valueOf(System.currentTimeMillis()));

			// Verificando se diretorio existe e criando ele caso não tenha...
			if (temp2.exists() == false && temp2.mkdirs() == false) {
				throw new Error("cant create shared dir");
			}

			File destino = destDir;
			Customer customer = Customer.getInstance();
			String baseName =String.format(VMApp.getResourceString(R.string.imagens_s_s),
					customer.tradeName,
					FileConstants.DOT_ZIP);

			// The name comes from imagens_s_s filled with the trade name and DOT_ZIP. An existing
			// file of that name is deleted first, or the method returns false.
			if((zipFile = new File(destino,baseName)).exists() && !zipFile.delete())
				throw new Exception("Not deleted file.");

			// Images are copied into the temp folder before zipping; every file found there is
			// added.
			exportImages(temp2);

			String caminhoOrigem = zipFile.getAbsolutePath();
			// Instanciando o zip
			ZipFile zip = new ZipFile(caminhoOrigem);

			zip.setRunInThread(true);
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

			ArrayList<File> filesToAdd = new ArrayList<File>();
			// Adicionando os arquivos do diretório para compactação
			Collections.addAll(filesToAdd, temp2.listFiles());

			// Compactando...
			zip.addFiles(filesToAdd, parameters);

			// aguarda a compactação em segundo plano terminar
			ProgressMonitor percentDone = zip.getProgressMonitor();

			// This loop spins on the calling thread without sleeping until the state changes. If
			// getTotalWork() is 0, the long division throws, and the method returns false.
			while (percentDone.getState() == ProgressMonitor.STATE_BUSY) {
				long porcento = percentDone.getWorkCompleted() / percentDone.getTotalWork();
				String msg  = String.format("ziping '%s'...", percentDone.getFileName());
			}

			return true;

		} catch (Exception e) {

			return false;
		}

	}

	/**
	 * Copies images of products with a positive timestamp. The first image is named after the
	 * product reference and later ones get _1, _2 and so on, e.g. A10, A10_1. Products sharing a
	 * reference overwrite each other's files. A failed copy skips only that image.
	 */
	public void exportImages(File imgDir) {
		Context context = VMApp.instance.getApplicationContext();
		Map<Product, List<Attachment>> map = new HashMap<>();
		DatabaseHelper db = DatabaseHelper.getInstance(context);

		List<Product> products = db.listProductsByUser(AppUtils.getLoggedUserId(context));
		for (Product product : products) {
			if (product.timestamp > 0) {
				List<Attachment> images = db.listImagesByMaterial(product.id);
				map.put(product, images);
			}
		}
		Set<Product> keys = map.keySet();
		for (Product product : keys) {
			List<Attachment> attachments = map.get(product);
			// copiando imagem para arquivo
			for (int i = 0; i < attachments.size(); i++) {
				try {
					Attachment attachment = attachments.get(i);
					String destFilename = i == 0 ? product.reference : String.format("%s_%s", product.reference, i);
					File srcFile = Attachment.fileFor(attachment.attachmentId);
					File destFile = new File(imgDir, destFilename + FileConstants.DOT_JPG);
					AppUtils.copyFile(srcFile, destFile);
				} catch (Exception e) {
					e.toString();
				}
			}
		}
	}

}
