package br.com.vallavel.socialplace.interfaces;

/**
 * Result of checking other open orders before a new item is added.
 */
public interface CallbackVerificarOutrosPedidos {

    /**
     * Este metodo é chamado quando o novo item pode ser adicionado
     * @param position - posicao do item para adicionar
     */
    void onNovoItemPodeSerAdicionado(int position);

    /**
     * Este metodo é chamado para abrir o temporizador
     */
    void onAbrirTemporizador();
}
