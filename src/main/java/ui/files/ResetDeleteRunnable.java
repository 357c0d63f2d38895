/*
 * Disarms a row's delete button one second after the first tap, restoring the delete label and
 * clearing confirmingDelete.
 */
package ui.files;

import sytador.app.R;

class ResetDeleteRunnable implements Runnable {

    final DeleteClickListener listener;

    ResetDeleteRunnable(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.holder.deleteButton.setText(listener.adapter.context.getResources().getString(R.string.delete));
        listener.holder.confirmingDelete = false;
    }
}
