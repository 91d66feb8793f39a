package br.com.vallavel.socialplace.utils;

public class ValidadorCPF {

    /**
     * Checks the two CPF check digits of an 11-digit string; repeated digits or any other input
     * are invalid.
     */
    public static boolean isCPF(String cpf) {
        if (cpf == null || !cpf.matches("\\d{11}") || cpf.matches("(\\d)\\1{10}")) {
            return false;
        }
        return digito(cpf, 9) == cpf.charAt(9) - '0' && digito(cpf, 10) == cpf.charAt(10) - '0';
    }

    private static int digito(String cpf, int tamanho) {
        int soma = 0;
        for (int i = 0; i < tamanho; i++) {
            soma += (cpf.charAt(i) - '0') * (tamanho + 1 - i);
        }
        int resto = 11 - soma % 11;
        return resto >= 10 ? 0 : resto;
    }
}
