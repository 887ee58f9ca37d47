/*
 * Relays Maven Resolver transfer events to an Eclipse progress monitor as sub-task text and
 * per-resource sub-monitors. When a transfer starts, a sub-monitor sized by the content length is
 * created and stored by resource. Progress events update that sub-monitor and show a combined
 * status for every transfer in flight, and success or failure removes both map entries and
 * finishes the sub-monitor. The initiated, started and progressed callbacks first check the parent
 * monitor's cancel flag and throw TransferCancelledException to stop the transfer.
 */
package org.mule.tooling.core.m2.internal;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.aether.transfer.AbstractTransferListener;
import org.eclipse.aether.transfer.MetadataNotFoundException;
import org.eclipse.aether.transfer.TransferCancelledException;
import org.eclipse.aether.transfer.TransferEvent;
import org.eclipse.aether.transfer.TransferResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.mule.tooling.core.MuleCorePlugin;

/**
 * @see AbstractTransferListener
 */
public class ConsoleToMonitorTransferListener extends AbstractTransferListener {

	/**
	 * Parent monitor shared by every transfer; its cancel flag is what aborts transfers.
	 */
	private final IProgressMonitor monitor;

	/**
	 * Last cumulative byte count of each transfer still running, read to build the combined status
	 * text.
	 */
	private Map<TransferResource, Long> downloads = new ConcurrentHashMap<TransferResource, Long>();

	/**
	 * Sub-monitor of each resource, present from transferStarted until transferCompleted removes
	 * it.
	 */
	private Map<TransferResource, IProgressMonitor> monitors = new ConcurrentHashMap<TransferResource, IProgressMonitor>();

	public ConsoleToMonitorTransferListener(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void transferInitiated(TransferEvent event) throws TransferCancelledException {
		handleCancellation(event);
		String downloadMessage = getDownloadProgressMessage(event, null);
		monitor.subTask(downloadMessage);
	}

	/**
	 * Throwing from a listener callback makes the resolver abort the transfer. For downloads the
	 * message notes that remaining data is still being read.
	 */
	private void handleCancellation(TransferEvent event) throws TransferCancelledException {
		if (monitor.isCanceled()) {
			StringBuilder message = new StringBuilder("Cancelling ");
			boolean isUpload = event.getRequestType() == TransferEvent.RequestType.PUT;
			message.append(isUpload ? "upload" : "download");
			if (!isUpload) {
				message.append(". Downloading remaining data.");
			}
			monitor.subTask(message.toString());
			throw new TransferCancelledException();
		}
	}

	/**
	 * With dlProgress "12/40 KB" a download gives "Downloading (12/40 KB): " followed by the
	 * repository URL and resource name, joined with no separator.
	 */
	private String getDownloadProgressMessage(TransferEvent event, String dlProgress) {
		StringBuilder message = new StringBuilder(
				event.getRequestType() == TransferEvent.RequestType.PUT ? "Uploading" : "Downloading");
		if (dlProgress != null) {
			message.append(" (").append(dlProgress).append(")");
		}
		message.append(": ");

		message.append(event.getResource().getRepositoryUrl());
		message.append(event.getResource().getResourceName());
		return message.toString();

	}

	@Override
	public void transferStarted(TransferEvent event) throws TransferCancelledException {
		handleCancellation(event);
		// The content length becomes the sub-monitor's total work and its share of the parent's
		// work.
		int contentLength = (int) event.getResource().getContentLength();
		SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, contentLength);
		subMonitor.beginTask(getDownloadProgressMessage(event, null), contentLength);
		this.monitors.put(event.getResource(), subMonitor);
	}

	@Override
	public void transferProgressed(TransferEvent event) throws TransferCancelledException {
		handleCancellation(event);
		TransferResource resource = event.getResource();
		int transferredBytes = (int) event.getTransferredBytes();
		// getTransferredBytes is the running total since the transfer began, so each entry holds
		// cumulative progress.
		downloads.put(resource, (long) transferredBytes);

		StringBuilder buffer = new StringBuilder(64);

		boolean first = true;

		// Builds one space-separated status per running transfer, for example "12/40 KB 300/800
		// B".
		for (Map.Entry<TransferResource, Long> entry : downloads.entrySet()) {
			long total = entry.getKey().getContentLength();
			long complete = entry.getValue();

			if (!first) {
				buffer.append(" ");
			} else {
				first = false;
			}

			buffer.append(getStatus(complete, total));
		}
		IProgressMonitor submonitor = monitors.get(resource);
		submonitor.worked(transferredBytes);
		submonitor.subTask(getDownloadProgressMessage(event, buffer.toString()));

	}

	/**
	 * With total 40960 and complete 12288 this gives "12/40 KB". With total 800 it gives "300/800
	 * B". A negative total means an unknown length, so only the count is shown, for example 2048
	 * gives "2 KB".
	 */
	private String getStatus(long complete, long total) {
		if (total >= 1024) {
			return toKB(complete) + "/" + toKB(total) + " KB";
		} else if (total >= 0) {
			return complete + "/" + total + " B";
		} else if (complete >= 1024) {
			return toKB(complete) + " KB";
		} else {
			return complete + " B";
		}
	}

	@Override
	public void transferSucceeded(TransferEvent event) {
		// Clears this resource's map entries before the summary is written.
		transferCompleted(event);

		TransferResource resource = event.getResource();
		long contentLength = event.getTransferredBytes();
		if (contentLength >= 0) {
			String type = (event.getRequestType() == TransferEvent.RequestType.PUT ? "Uploaded" : "Downloaded");
			String len = contentLength >= 1024 ? toKB(contentLength) + " KB" : contentLength + " B";

			String throughput = "";
			// Only bytes moved in this session count, since the resume offset is subtracted. The
			// duration check avoids dividing by zero. For example, 102400 bytes in 2000 ms gives
			// "50.0 KB/sec", and Locale.ENGLISH keeps the decimal point a dot.
			long duration = System.currentTimeMillis() - resource.getTransferStartTime();
			if (duration > 0) {
				long bytes = contentLength - resource.getResumeOffset();
				DecimalFormat format = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH));
				double kbPerSec = (bytes / 1024.0) / (duration / 1000.0);
				throughput = " at " + format.format(kbPerSec) + " KB/sec";
			}

			monitor.subTask(type + ": " + resource.getRepositoryUrl() + resource.getResourceName() + " (" + len
					+ throughput + ")");
		}

	}

	@Override
	public void transferFailed(TransferEvent event) {
		transferCompleted(event);

		// Missing metadata is not reported. Any other failure puts its full stack trace into the
		// sub-task text.
		if (!(event.getException() instanceof MetadataNotFoundException)) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			event.getException().printStackTrace(printWriter);
			monitor.subTask(stringWriter.toString());
		}
	}

	/**
	 * Shared cleanup for success and failure. It drops the progress entry, clears the sub-task
	 * text with a carriage return, and finishes the resource's sub-monitor.
	 */
	private void transferCompleted(TransferEvent event) {
		TransferResource resource = event.getResource();
		downloads.remove(resource);

		StringBuilder buffer = new StringBuilder(64);
		buffer.append('\r');
		monitor.subTask(buffer.toString());
		monitors.remove(resource).done();
	}

	@Override
	public void transferCorrupted(TransferEvent event) {
		// Corruption is only logged as a warning; neither map is touched here.
		MuleCorePlugin.logWarning(event.getException().getMessage(), event.getException());
	}

	/**
	 * Rounds up, so 1 and 1024 both give 1, 1025 gives 2 and 0 gives 0.
	 */
	protected long toKB(long bytes) {
		return (bytes + 1023) / 1024;
	}

}
