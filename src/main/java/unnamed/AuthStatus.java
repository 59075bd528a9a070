package unnamed;

/** Estado da conferência de uma lista. */
public enum AuthStatus { CONFERINDO, ATIVA, SEM_RESPOSTA, RECUSADA }
